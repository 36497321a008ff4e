package unnamed;

/**
 * Reloads the POI lists: after confirmation it clears the stored category and filter layers and
 * schedules the map reload, like the POI lists item (224) of the clear data dialog.
 */
public class ListAction extends AbstractPanel {
    public ListAction(AppController ui) {
        super(ui);
    }

    public void execute() {
        if (ui.confirm(224, 9)) {
            boolean[] flags = new boolean[9];
            flags[7] = true;
            App.getInstance().getMainController().applyChanges(flags);
        }
    }
}
