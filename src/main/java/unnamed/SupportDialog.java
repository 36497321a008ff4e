package unnamed;

/**
 * Asks whether to switch the support session on (or off) and does so when confirmed.
 */
public class SupportDialog {
    private final AppController ui;

    public SupportDialog(AppController ui) {
        this.ui = ui;
    }

    public void show() {
        SupportSession session = SupportSession.getInstance();
        String question = Resources.getString(session.isActive() ? 474 : 473) + ' '
                + Resources.getString(472) + '?';
        if (ui.confirm(Resources.getString(463), question)) {
            session.toggle();
        }
    }
}
