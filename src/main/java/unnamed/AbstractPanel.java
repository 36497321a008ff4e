package unnamed;

/**
 * Base of the menu panels: execute runs the panel on the calling (non-UI) thread. The one UI
 * controller is reachable under the three names the panels use.
 */
public abstract class AbstractPanel implements MenuAction {
    protected final AppController controller;
    protected final AppController ui;
    protected final AppController dialogs;

    protected AbstractPanel(AppController controller) {
        this.controller = controller;
        this.ui = controller;
        this.dialogs = controller;
    }
}
