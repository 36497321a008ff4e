package unnamed;

/**
 * Further settings: full screen navigation ("settings.other.full_screen"), which the navigation
 * screens read when they are built.
 */
public class SettingsAction extends AbstractPanel {
    public SettingsAction(AppController ui) {
        super(ui);
    }

    public void execute() {
        PreferenceRegistry prefs = App.getInstance().getMainController().getConfigStore();
        CheckItem fullScreen = new CheckItem(880, 380,
                prefs.getBoolean("settings.other.full_screen", true));
        if (ui.showForm(351, new CheckList(fullScreen))) {
            fullScreen.saveTo(prefs, "settings.other.full_screen");
        }
    }
}
