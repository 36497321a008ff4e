/*
 * Fetches a menu tree from the server, walks the user through it to one server message, then sends
 * each of that message's actions as an upload with its placeholders filled in. Every public entry
 * point ends in runCheckWithTimeout. That method runs the fetch task, then handleResponse, which
 * finds the message through findServerMessage and showMessage and sends the actions through
 * PayloadSender tasks.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class UpdateChecker extends AbstractPanel {
    public UpdateChecker(AppController controller) {
        super(controller);
    }

    public void onRequest(int timeout) {
        checkWithTimeout(timeout);
    }

    public void execute() {
        checkNow();
    }

    public boolean checkWithTimeout(int timeout) {
        return runCheckWithTimeout(timeout);
    }

    public boolean checkNow() {
        return runCheck();
    }

    private boolean runCheck() {
        return runCheckWithTimeout(Integer.MIN_VALUE);
    }

    private boolean runCheckWithTimeout(int timeout) {
        UpdateRequest task = new UpdateRequest();
        if (ui.runTask(152, task)) {
            return handleResponse(task.getResult());
        }
        return false;
    }

    /**
     * Placeholder values are built by string concatenation, so a null value becomes the text null.
     */
    private boolean handleResponse(MenuNode response) {
        Hashtable variables = new Hashtable();
        App app = App.getInstance();
        variables.put("USERID", new StringBuffer().append("").append(app.getMainController().getSession().getUserId()).toString());
        variables.put("IMEI", new StringBuffer().append("").append(app.getPlatform().getImei()).toString());
        variables.put("BRAND", new StringBuffer().append("").append(app.getBrand()).toString());
        variables.put("PLATFORM", new StringBuffer().append("").append(System.getProperty("microedition.platform")).toString());
        variables.put("VERSION", new StringBuffer().append("").append(app.getVersion()).toString());
        ServerMessage selected = findServerMessage(Resources.getString(353), response, false);
        // Actions run in order from the first. The first failed upload shows the failure text, if
        // there is one, and ends with false, leaving earlier uploads sent. If all succeed, the
        // success text, if any, is shown.
        if (selected != null && selected.hasMoreActions()) {
            selected.resetActions();
            while (selected.hasMoreActions()) {
                String[] info = selected.nextAction();
                String xml = ServerMessage.expand(info[1], variables);
                PayloadSender reporter = new PayloadSender(xml, info[0]);
                if (!ui.runTask(357, reporter)) {
                    if (!TextUtil.isEmpty(selected.getFailureText())) {
                        ui.showMessage(selected.getFailureText());
                    }
                    return false;
                }
            }
            if (!TextUtil.isEmpty(selected.getSuccessText())) {
                ui.showMessage(selected.getSuccessText());
            }
            return true;
        }
        return false;
    }

    /**
     * Depth-first walk. A node with a non-empty name must be confirmed first. The user then picks
     * children until a group yields a message or a message is accepted. When the node has one
     * child, buildChoices picks it without asking, so a refusal returns null instead of looping
     * back to that same choice.
     */
    private ServerMessage findServerMessage(String term, MenuNode node, boolean isLeaf) {
        String nodeName = node.getName();
        if (!"".equals(nodeName) && !ui.confirm(term, nodeName)) {
            return null;
        }
        while (true) {
            MenuEntry selected = buildChoices(term, isLeaf, node);
            if (selected == null) {
                return null;
            }
            Object child = node.getChild(selected.getLabel());
            if (child instanceof MenuGroup) {
                ServerMessage result = findServerMessage(selected.getLabel(), (MenuNode) child, false);
                if (result != null) {
                    return result;
                }
                if (node.size() == 1) {
                    return null;
                }
            } else if (child instanceof ServerMessage) {
                ServerMessage leaf = (ServerMessage) child;
                if (leaf != null && showMessage(leaf)) {
                    return leaf;
                }
                if (node.size() == 1) {
                    return null;
                }
            }
        }
    }

    /**
     * Header and body are each followed by a blank line. A message whose first button is empty
     * only has its body shown, if there is one, and is never accepted. Otherwise acceptance is the
     * user's answer to a confirm dialog.
     */
    private boolean showMessage(ServerMessage message) {
        StringBuffer display = new StringBuffer();
        if (message.getHeader().length() > 0) {
            display.append(message.getHeader()).append("\n\n");
        }
        if (message.getBody().length() > 0) {
            display.append(message.getBody()).append("\n\n");
        }
        if (TextUtil.isEmpty(message.getButtons()[0])) {
            if (!TextUtil.isEmpty(message.getBody())) {
                ui.showMessage(message.getBody());
            }
            return false;
        }
        return ui.confirm(message.getTitle(), display.toString());
    }

    /**
     * The options are the node's keys. With none, alert 331 is shown and null is returned. With
     * exactly one and isLeaf false, that one is returned without a menu. Otherwise the user's menu
     * choice is returned.
     */
    private MenuEntry buildChoices(String term, boolean isLeaf, MenuNode node) {
        MenuEntry[] options = new MenuEntry[node.size()];
        Enumeration keys = node.keys();
        int i = 0;
        while (keys.hasMoreElements()) {
            options[i++] = new MenuEntry((String) keys.nextElement());
        }
        if (options.length == 0) {
            new Alert2(ui, 331).show();
            return null;
        }
        if (isLeaf || options.length > 1) {
            return ui.showMenu(term, options).select().item;
        }
        return options[0];
    }
}
