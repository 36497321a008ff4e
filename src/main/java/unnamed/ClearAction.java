/*
 * Shows a settings form of five checkboxes, each preloaded from the preference store with its own
 * default, and writes the choices back only when the form is confirmed. Roaming defaults to off;
 * the other four default to on.
 */
package unnamed;

public class ClearAction extends AbstractPanel {
    private final PreferenceRegistry hints;

    public ClearAction(AppController controller) {
        super(controller);
        hints = App.getInstance().getMainController().getConfigStore();
    }

    public void execute() {
        CheckList list = new CheckList();
        CheckItem autoSendPoints = new CheckItem(23, 380, hints.getBoolean("user.auto_sending_points", true));
        list.add(autoSendPoints);
        CheckItem positionSending = new CheckItem(371, 380, hints.getBoolean("user.position_sending", true));
        positionSending.setHelpId(372);
        list.add(positionSending);
        CheckItem autoServerConnection = new CheckItem(519, 509, hints.getBoolean("user.auto.server.connection", true));
        autoServerConnection.setHelpId(520);
        list.add(autoServerConnection);
        CheckItem roamingGprs = new CheckItem(516, 509, hints.getBoolean("user.roaming.gprs", false));
        roamingGprs.setHelpId(517);
        list.add(roamingGprs);
        CheckItem autoUpdate = new CheckItem(507, 509, hints.getBoolean("user.auto.update", true));
        list.add(autoUpdate);
        if (ui.showForm(510, list)) {
            autoSendPoints.saveTo(hints, "user.auto_sending_points");
            positionSending.saveTo(hints, "user.position_sending");
            autoServerConnection.saveTo(hints, "user.auto.server.connection");
            // Roaming is written only when the user changed it, and the new value is also passed
            // to the auth service's setRoaming. The other boxes go through saveTo.
            if (roamingGprs.isChanged()) {
                boolean enabled = roamingGprs.isChecked();
                hints.putBoolean("user.roaming.gprs", enabled);
                App.getInstance().getAuthService().setRoaming(enabled);
            }
            autoUpdate.saveTo(hints, "user.auto.update");
        }
    }
}
