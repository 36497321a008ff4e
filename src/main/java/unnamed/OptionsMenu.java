/*
 * Shows the options menu and runs each chosen entry's action until the menu returns no entry. One
 * entry has no action and opens a dialog of nine check boxes instead. The ticked choices are
 * listed in a confirmation message and, once confirmed, passed to the main controller as a boolean
 * array in check-box order.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class OptionsMenu extends AbstractPanel {
    public OptionsMenu(AppController dialogs) {
        super(dialogs);
    }


    public void execute() {
        MenuEntry clearData = new MenuEntry(731);
        Menu menu = dialogs.showMenu(Resources.getString(522), new MenuEntry[]{
                new MenuEntry(523, new SoundSettingsScreen(dialogs)),
                new MenuEntry(511, new AboutAction(dialogs)),
                new MenuEntry(510, new ClearAction(dialogs)),
                new MenuEntry(518, new MapSettingsScreen(dialogs)),
                new MenuEntry(374, new SortAction(dialogs)),
                new MenuEntry(560, new SettingsScreen(dialogs)),
                new MenuEntry(224, new ListAction(dialogs)),
                new MenuEntry(515, new SearchAction(dialogs)),
                new MenuEntry(675, new TripOptionsPanel(dialogs)),
                new MenuEntry(351, new SettingsAction(dialogs)),
                clearData
        });

        do {
            // The loop only ends when select yields a null item, so the same menu is shown again
            // after each action.
            MenuEntry entry = menu.select().item;
            if (entry == null) {
                break;
            }

            Object value = entry.getAction();

            if (value instanceof MenuAction) {
                ((MenuAction) value).execute();
            } else if (entry == clearData) {
                // The clear data entry has no value; it opens the clear data dialog.
                showClearDataDialog();
            }
        } while (true);
    }


    private void showClearDataDialog() {
        boolean checked = false;
        Command enable = new Command(Resources.getString(542), Command.ITEM, 1);
        Command disable = new Command(Resources.getString(540), Command.ITEM, 1);

        CheckItem[] items;
        Command result;
        boolean[] values;
        StringBuffer text;
        int i;
        boolean hidden = false;
        Command[] extras = new Command[]{enable, disable};

        // Any result other than confirm or cancel rebuilds the list with every box set to checked.
        // Boxes ticked by hand before such a result are not kept.
        do {
            // "enable"/"disable" rebuild the list with every entry checked or unchecked
            items = new CheckItem[9];
            items[0] = new CheckItem(169, checked);
            items[1] = new CheckItem(299, checked);
            items[2] = new CheckItem(439, checked);
            items[3] = new CheckItem(522, checked);
            items[4] = new CheckItem(428, checked);
            items[6] = new CheckItem(367, checked);
            items[8] = new CheckItem(342, checked);
            // Slots 5 and 7 are filled last, but values and the message follow array position, not
            // assignment order.
            items[5] = new CheckItem(374, checked);
            items[7] = new CheckItem(224, checked);

            result = dialogs.showForm(731, new CheckList(items), extras);

            if (result == enable) {
                checked = true;
            } else if (result == disable) {
                checked = false;
            } else if (result == dialogs.cancelCommand) {
                return;
            }
        } while (result != dialogs.confirmCommand);

        values = new boolean[items.length];
        text = new StringBuffer();

        // The message is the heading, a blank line, one "- label" line per ticked box, then a
        // blank line and a closing string. Ticking boxes 0 and 3 gives two dash lines.
        text.append(Resources.getString(425)).append('\n').append('\n');

        for (i = 0; i < items.length; i++) {
            values[i] = items[i].isChecked();
            if (values[i]) {
                text.append("- ").append(items[i].getLabel()).append('\n');
                hidden = true;
            }
        }

        // Nothing is asked or applied when no box is ticked.
        if (hidden) {
            text.append('\n').append(Resources.getString(9));

            if (dialogs.confirm(Resources.getString(731), text.toString())) {
                App app = App.getInstance();
                app.getMainController().applyChanges(values);
            }
        }
    }
}
