package unnamed;

/**
 * The POI categories that the map can show, as the stored category and filter lists give them.
 * An empty list shows the "list is empty" note.
 */
public class OptionScreen extends AbstractPanel {
    public OptionScreen(AppController ui) {
        super(ui);
    }

    public void execute() {
        String[] names = App.getInstance().getMainController().getRecordNames();
        if (names == null || names.length == 0) {
            new Alert2(ui, 331).show();
            return;
        }
        MenuEntry[] items = new MenuEntry[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = new MenuEntry(names[i]);
        }
        ui.showMenu(Resources.getString(538), items).select();
    }
}
