package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Asks the user for account credentials: a login and a password, or an e-mail address alone.
 * The answer is {names, values} with the names "login" and "password", or "email".
 */
public class CredentialsDialog {
    private final AppController controller;

    public CredentialsDialog(AppController controller) {
        this.controller = controller;
    }

    /**
     * The login form (login and password).
     */
    public CredentialsResult ask() {
        return ask(314, 809, true);
    }

    /**
     * Shows a form titled titleId with one field labelled textId, plus a password field when
     * withPassword is set. Returns null when the form is dismissed, and a result without
     * credentials when it is accepted with the first field empty.
     */
    public CredentialsResult ask(int titleId, int textId, boolean withPassword) {
        InputField name = new InputField(textId, "", 64);
        CheckList list = new CheckList(name);
        InputField password = null;
        if (withPassword) {
            password = new InputField(870, "", 32);
            password.setConstraints(TextField.PASSWORD);
            list.add(password);
        } else {
            name.setConstraints(TextField.EMAILADDR);
        }
        if (!controller.showForm(titleId, list)) {
            return null;
        }
        if (!name.hasValue()) {
            return new CredentialsResult(null);
        }
        if (withPassword) {
            return new CredentialsResult(new String[][] { { "login", "password" },
                    { name.getText(), password.getText() } });
        }
        return new CredentialsResult(new String[][] { { "email" }, { name.getText() } });
    }
}
