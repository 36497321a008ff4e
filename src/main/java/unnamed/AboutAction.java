package unnamed;

/**
 * Shows what the server said about the latest application version when updates were last
 * checked (preference "user.update.info"), or a note that nothing is known yet.
 */
public class AboutAction extends AbstractPanel {
    public AboutAction(AppController ui) {
        super(ui);
    }

    public void execute() {
        PreferenceRegistry prefs = App.getInstance().getMainController().getConfigStore();
        String info = prefs.getString("user.update.info", "");
        if (info.length() == 0) {
            ui.showMessage(881);
        } else {
            new Alert2(ui, info).show();
        }
    }
}
