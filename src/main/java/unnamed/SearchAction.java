package unnamed;

/**
 * Whether the map is offered as a place source when searching ("user.bgmap_visible").
 */
public class SearchAction extends AbstractPanel {
    public SearchAction(AppController ui) {
        super(ui);
    }

    public void execute() {
        PreferenceRegistry prefs = App.getInstance().getMainController().getConfigStore();
        CheckItem mapItem = new CheckItem(515, 380, prefs.getBoolean("user.bgmap_visible", true));
        if (ui.showForm(515, new CheckList(mapItem))) {
            mapItem.saveTo(prefs, "user.bgmap_visible");
        }
    }
}
