package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A leaf of the offer tree: texts to show, the buttons (an empty first one means information
 * only), the texts after success and failure, and the actions {target, template} to send.
 */
public class ServerMessage {
    private final String title;
    private final String header;
    private final String body;
    private final String[] buttons;
    private final String successText;
    private final String failureText;
    private final String[][] actions;
    private int next;

    /**
     * Reads UTF title, header, body, an int count of UTF buttons, UTF success and failure texts,
     * then an int count of actions, each UTF target and UTF template.
     */
    public ServerMessage(DataInputStream in) throws IOException {
        title = in.readUTF();
        header = in.readUTF();
        body = in.readUTF();
        buttons = new String[in.readInt()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = in.readUTF();
        }
        successText = in.readUTF();
        failureText = in.readUTF();
        actions = new String[in.readInt()][];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new String[] { in.readUTF(), in.readUTF() };
        }
    }

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    /**
     * The button texts; never empty (a message without buttons has one empty button).
     */
    public String[] getButtons() {
        return buttons.length == 0 ? new String[] { "" } : buttons;
    }

    public String getSuccessText() {
        return successText;
    }

    public String getFailureText() {
        return failureText;
    }

    public boolean hasMoreActions() {
        return next < actions.length;
    }

    public void resetActions() {
        next = 0;
    }

    /**
     * The next action {target, template}.
     */
    public String[] nextAction() {
        return actions[next++];
    }

    /**
     * Replaces every occurrence of each variable name in the template with its value.
     */
    public static String expand(String template, Hashtable variables) {
        String text = template;
        Enumeration keys = variables.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) variables.get(key);
            StringBuffer out = new StringBuffer();
            int from = 0;
            int at;
            while ((at = text.indexOf(key, from)) >= 0) {
                out.append(text.substring(from, at)).append(value);
                from = at + key.length();
            }
            text = out.append(text.substring(from)).toString();
        }
        return text;
    }
}
