package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

/**
 * Handles received links and shows a dialog for opening the
 * contact contained in them.
 */
public abstract class AbstractNetworkScreen extends Worker {

    /**
     * A registry of the received links.
     */
    protected MessageLog registry = new MessageLog();

    /**
     * Creates the worker for the application's display.
     */
    public AbstractNetworkScreen() {
        super("Monapi", App.getInstance().getDisplay());
    }

    public abstract void start();

    public abstract boolean canProcess();

    public abstract boolean isActive();

    public abstract void refresh();

    protected MessageLog getRegistry() {
        return registry;
    }

    /**
     * Parses the query and dispatches the link.
     *
     * @param type The URI.
     * @param query The query string
     */
    public void openWithParams(String type, String query) {
        // Decode failures are swallowed. An unreadable link registers nothing and shows nothing.
        try {
            Object[] entry = parseQuery(query);
            dispatchLink(type, entry);
        } catch (IOException ioExc) {
            /* Unparseable links are ignored */
        }
    }

    /**
     * Registers the link and shows a dialog for it.
     *
     * @param protocol The link's address
     * @param entry The decoded data of the link.
     */
    public void dispatchLink(String protocol, Object[] entry) {
        // A null entry is ignored.
        if (entry == null) {
            return;
        }
        // Strip the scheme
        int pos = protocol.indexOf("://");
        if (pos > 0) {
            protocol = protocol.substring(pos + "://".length());
        }

        // See if there's a port
        pos = protocol.indexOf(":");
        if (pos > 0) {
            protocol = protocol.substring(0, pos);
        }

        // entry[0] must be the String token and entry[1] the Contact, as parseQuery returns them.
        // The link is registered under the bare host before the dialog is shown.
        registry.register(protocol, (String) entry[0], (Contact) entry[1]);
        AppController controller = App.getInstance().getUi();
        RequestDialog dialog =
                buildDialog(protocol, (String) entry[0], (Contact) entry[1], controller);
        controller.getScreenManager().show(dialog);
    }

    /**
     * Builds the dialog and its commands.
     *
     * @param protocol The host the link came from
     * @param token The message token
     * @param entry The contact of the link
     * @param controller The AppController.
     * @return The request dialog.
     */
    private RequestDialog buildDialog(String protocol, String token, Contact entry, AppController controller) {
        PhoneBook config = App.getInstance().getPhoneBook();
        // Only the displayed host becomes its phone book name. The registry keeps the number.
        if (config.isAvailable()) {
            protocol = config.findName(protocol);
        }

        Alert dlg = new Alert(Resources.getString(275),
                buildMessage(token, protocol), null, AlertType.INFO);
        Command saveCommand = new Command(Resources.getString(755), Command.ITEM, 0);
        Command mapCommand = new Command(Resources.getString(640), Command.ITEM, 0);
        Command historyCommand = new Command(Resources.getString(291), Command.ITEM, 0);

        // FOREVER keeps the alert up until a command is chosen. All commands have priority 0.
        dlg.setTimeout(Alert.FOREVER);
        dlg.addCommand(historyCommand);
        dlg.addCommand(controller.cancelCommand);
        dlg.addCommand(saveCommand);
        dlg.addCommand(mapCommand);
        return new RequestDialogImpl(this, dlg, historyCommand,
                saveCommand, entry, mapCommand);
    }

    /**
     * Builds a message out of the data described in the parameters.
     *
     * @param token The message's token.
     * @param host The host. Not used if it is an empty String
     * @return The message string.
     */
    private String buildMessage(String token, String host) {
        StringBuffer msg = new StringBuffer();
        msg.append(Resources.getString(272)).append(" ")
                .append(token).append(" ");
        // An empty host adds the notice only when offline. fetchAndDescribe always passes an
        // empty host.
        if (!"".equals(host)) {
            msg.append(Resources.getString(274)).append(" ").
                    append(host);
        } else if (!App.getInstance().getMainController().getNetworkMonitor().isOnline()) {
            msg.append(". ").append(Resources.getString(273));
        }
        return msg.toString();
    }

    /**
     * Decodes the message contained in a link.
     *
     * @param query The link or message to parse.
     * @return The decoded token and contact.
     * @throws IOException When the message cannot be decoded.
     */
    protected Object[] parseQuery(String query) throws IOException {
        // The text after the first "?m=" is decoded. Without that marker, the whole query is
        // treated as the message.
        int pos = query.indexOf("?m=");
        String message;
        if (pos > -1) {
            message = query.substring(pos + "?m=".length(), query.length());
        } else {
            message = query;
        }
        try {
            return MessageCodec.decode(message);
        } catch (IOException ioExc) {
            throw ioExc;
        }
    }

    /**
     * Builds a link containing the encoded message.
     * 
     * @param token The token to encode
     * @param message The message as a Contact
     * @return The message as a complete URL string
     */
    private String buildUrl(String token, Contact message) {
        StringBuffer url = new StringBuffer(Resources.getString(295));
        url.append("http://o.links.example/");
        url.append("?m=");
        url.append(MessageCodec.encode(token, message, false));
        return url.toString();
    }

    /**
     * Composes a message for the given contact to be sent to the given destination.
     *
     * @param number The destination address.
     * @param token The token to encode in the link
     * @param message The contact for which to build the link.
     * @return The created task, or null if the link is too long.
     */
    public PayloadSender createMessage(String number, String token, Contact message) {
        String url = buildUrl(token, message);

        // Links longer than 399 characters produce no task, so callers must handle null.
        if (url.length() > 399) {
            return null;
        }

        return new PayloadSender(url, number + ":" + "6844");
    }

    /**
     * Returns true if there are entries to collect.
     * @return true if there are entries to collect
     */
    public boolean hasEntries() {
        return registry.size() > 0;
    }

    /**
     * Decodes the given link and returns a description of it.
     *
     * @param entry The link to describe.
     * @return The description.
     */
    public String fetchAndDescribe(String entry) throws IOException {
        // Describing a link decodes it but registers nothing.
        return buildMessage((String) parseQuery(entry)[0], "");
    }
}
