/*
 * Resolves resource ids or takes plain text, then shows the message through the controller's modal
 * showAlert, so the calling thread waits until the user dismisses it; only the two-id constructor
 * sets a title.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * An information message; show blocks until the user dismisses it.
 */
public class Alert2 {
    private final AppController controller;
    private final String title;
    private final String text;

    public Alert2(AppController controller, int titleId, int textId) {
        this(controller, Resources.getString(titleId), Resources.getString(textId));
    }

    public Alert2(AppController controller, int textId) {
        this(controller, null, Resources.getString(textId));
    }

    public Alert2(AppController controller, String text) {
        this(controller, null, text);
    }

    /**
     * Each public constructor ends here; title stays null unless the two-id form supplies it.
     */
    private Alert2(AppController controller, String title, String text) {
        this.controller = controller;
        this.title = title;
        this.text = text;
    }

    /**
     * Passes no extra commands and ignores the command returned.
     */
    public void show() {
        controller.showAlert(title, text, AlertType.INFO, null);
    }
}
