package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * The modal UI service. Every dialog, menu and form call blocks the calling thread (never the UI
 * event thread) until the user answers, and returns the answer.
 */
public class AppController implements CommandListener {
    public final Command confirmCommand = new Command(Resources.getString(810), Command.OK, 1);
    public final Command cancelCommand = new Command(Resources.getString(317), Command.CANCEL, 2);
    public final Command backCommand = new Command(Resources.getString(298), Command.BACK, 2);
    final Command selectCommand = new Command(Resources.getString(708), Command.ITEM, 1);
    private final Command yesCommand = new Command(Resources.getString(811), Command.OK, 1);
    private final Command noCommand = new Command(Resources.getString(812), Command.CANCEL, 2);
    private final Command helpCommand = new Command(Resources.getString(183), Command.ITEM, 3);

    private final MIDlet midlet;
    private final DisplayController display;
    private final Hashtable images = new Hashtable();

    public AppController(MIDlet midlet, DisplayController display) {
        this.midlet = midlet;
        this.display = display;
    }

    public DisplayController getScreenManager() {
        return display;
    }

    public void commandAction(Command c, Displayable d) {
        display.commandAction(c, d);
    }

    /**
     * Shows d modally with this controller as its listener and returns the command chosen.
     */
    public Command show(Displayable d) {
        d.setCommandListener(this);
        return display.show(d);
    }

    public Menu showMenu(String title, MenuEntry[] entries) {
        return new Menu(this, title, entries, null);
    }

    public Menu showMenu(int titleId, MenuEntry[] entries) {
        return new Menu(this, Resources.getString(titleId), entries, null);
    }

    public Menu showMenu(String title, MenuEntry[] entries, Command[] extra) {
        return new Menu(this, title, entries, extra);
    }

    /**
     * Shows a canvas menu screen modally and returns the command chosen on it.
     */
    public Command showMenu(BaseScreen screen) {
        return display.showScreen(screen, this);
    }

    public void closeOverlays() {
        display.closeOverlays();
    }

    /**
     * The largest system font in which every text fits maxWidth and whose height fits maxHeight;
     * the small font when none does.
     */
    public static Font createFont(int maxWidth, int maxHeight, String[] texts) {
        int[] sizes = {Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
        for (int i = 0; i < sizes.length; i++) {
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, sizes[i]);
            boolean fits = f.getHeight() <= maxHeight;
            for (int j = 0; fits && j < texts.length; j++) {
                fits = f.stringWidth(texts[j]) <= maxWidth;
            }
            if (fits) {
                return f;
            }
        }
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Loads the image at the resource path key once and keeps it; null when it cannot be read.
     */
    public Image getImage(Object key) {
        String path = (String) key;
        if (path == null || path.length() == 0) {
            return null;
        }
        synchronized (images) {
            Image img = (Image) images.get(path);
            if (img == null) {
                try {
                    img = Image.createImage(path);
                } catch (java.io.IOException e) {
                    return null;
                }
                images.put(path, img);
            }
            return img;
        }
    }

    /**
     * Shows a message until the user dismisses it.
     */
    Command showAlert(String title, String text, AlertType type, Command[] extra) {
        Alert alert = new Alert(title, text, null, type);
        alert.setTimeout(Alert.FOREVER);
        if (extra != null) {
            for (int i = 0; i < extra.length; i++) {
                alert.addCommand(extra[i]);
            }
        }
        return show(alert);
    }

    public void showMessage(String text) {
        new Alert2(this, text).show();
    }

    public void showMessage(int textId) {
        new Alert2(this, textId).show();
    }

    public void showError(String text) {
        showAlert(null, text, AlertType.ERROR, null);
    }

    public void showError(int textId) {
        showError(Resources.getString(textId));
    }

    public void showError(int titleId, int textId) {
        showAlert(Resources.getString(titleId), Resources.getString(textId), AlertType.ERROR, null);
    }

    public void showServerError(ServerException e) {
        showError(e.getMessage());
    }

    /**
     * Shows any other failure, with its message or, lacking one, its class.
     */
    public void reportError(String title, Throwable t) {
        String text = t.getMessage();
        showAlert(title, text != null ? text : t.toString(), AlertType.ERROR, null);
    }

    /**
     * Shows a text with the Back command and the extra commands; returns the command chosen.
     */
    public Command showText(int titleId, String text, Command[] extra) {
        Form form = new Form(Resources.getString(titleId));
        form.append(text);
        form.addCommand(backCommand);
        for (int i = 0; i < extra.length; i++) {
            form.addCommand(extra[i]);
        }
        return show(form);
    }

    public boolean confirm(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(yesCommand);
        alert.addCommand(noCommand);
        return show(alert) == yesCommand;
    }

    public boolean confirm(int titleId, int textId) {
        return confirm(Resources.getString(titleId), Resources.getString(textId));
    }

    public boolean showForm(int titleId, CheckList list) {
        return showForm(Resources.getString(titleId), list);
    }

    public boolean showForm(String title, CheckList list) {
        Command c = showForm(title, list, confirmCommand, cancelCommand, null);
        return c == confirmCommand || c == selectCommand;
    }

    /**
     * The form with OK, Cancel and the extra commands; returns the command chosen.
     */
    public Command showForm(int titleId, CheckList list, Command[] extra) {
        return showForm(Resources.getString(titleId), list, confirmCommand, cancelCommand, extra);
    }

    public Command showForm(int titleId, CheckList list, Command ok, Command cancel, Command[] extra) {
        return showForm(Resources.getString(titleId), list, ok, cancel, extra);
    }

    /**
     * Builds a form of the list's items and shows it. A form of one single choice closes as soon
     * as a choice is made (with the select command). Items with help text get a Help command.
     * Unless cancelled, every item takes its value from the form when it closes.
     */
    Command showForm(String title, CheckList list, Command ok, Command cancel, Command[] extra) {
        Form form = new Form(title);
        FormItem[] items = list.getItems();
        Hashtable handlers = new Hashtable();
        Hashtable helpTexts = new Hashtable();
        InfoAlertListener help = new InfoAlertListener(this, helpCommand, helpTexts);
        Item item = null;
        for (int i = 0; i < items.length; i++) {
            item = items[i].build();
            form.append(item);
            handlers.put(item, items[i]);
            if (items[i].getHelpText() != null) {
                helpTexts.put(item, items[i].getHelpText());
                item.addCommand(helpCommand);
                item.setItemCommandListener(help);
            }
        }
        if (items.length == 1 && items[0] instanceof ChoiceField) {
            form.setItemStateListener(new ChoiceGroupListener(this, (ChoiceGroup) item, form));
        } else {
            form.setItemStateListener(new ItemStateDispatcher(this, handlers));
        }
        form.addCommand(ok);
        form.addCommand(cancel);
        if (extra != null) {
            for (int i = 0; i < extra.length; i++) {
                form.addCommand(extra[i]);
            }
        }
        Command c = show(form);
        if (c != cancel) {
            for (int i = 0; i < items.length; i++) {
                items[i].commitSelection();
            }
        }
        return c;
    }

    /**
     * A caller-built form with OK and Cancel. With a flag array, a further command closes it too
     * and sets flag[0].
     */
    public boolean showForm(Form form, boolean[] flag) {
        Command near = null;
        form.addCommand(confirmCommand);
        form.addCommand(cancelCommand);
        if (flag != null) {
            near = new Command(Resources.getString(322), Command.SCREEN, 3);
            form.addCommand(near);
        }
        Command c = show(form);
        if (c == near) {
            flag[0] = true;
            return true;
        }
        return c == confirmCommand;
    }

    /**
     * Runs the task behind a progress form with Cancel. Failures are shown here; the result is
     * true only when the task succeeded.
     */
    public boolean runTask(int messageId, Navigator task) {
        try {
            return new BackgroundTaskForm(this, task, Resources.getString(messageId), null).execute();
        } finally {
            task.release();
        }
    }

    /**
     * Calls the number; an empty number calls the support line.
     */
    public void callNumber(String number) {
        request("tel:" + (number.length() > 0 ? number : App.getInstance().getProperty("support.number")));
    }

    public void messageNumber(String number) {
        request("sms:" + number);
    }

    private void request(String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            showError(e.getMessage());
        }
    }
}
