package unnamed;

/**
 * Reloads the map data: after confirmation it resets the city database and the map layers and
 * schedules their reload, like the map data item (374) of the clear data dialog.
 */
public class SortAction extends AbstractPanel {
    public SortAction(AppController ui) {
        super(ui);
    }

    public void execute() {
        if (ui.confirm(374, 9)) {
            boolean[] flags = new boolean[9];
            flags[5] = true;
            App.getInstance().getMainController().applyChanges(flags);
        }
    }
}
