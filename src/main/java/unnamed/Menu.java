package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A list menu. select shows it modally (it may be shown again and again) and returns the choice:
 * the entry chosen, or a null entry when the user went back or took a Cancel or Back command. Any
 * other extra command returns the entry that was highlighted with that command.
 */
public class Menu {
    private final AppController controller;
    private final String title;
    private final MenuEntry[] entries;
    private final Command[] extra;
    private int selectedIndex;

    Menu(AppController controller, String title, MenuEntry[] entries, Command[] extra) {
        this.controller = controller;
        this.title = title;
        this.entries = entries;
        this.extra = extra;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public CommandEntry select() {
        List list = new List(title, List.IMPLICIT);
        for (int i = 0; i < entries.length; i++) {
            MenuIcon icon = entries[i].getIcon();
            Image img = icon != null ? icon.getImage() : null;
            list.append(entries[i].getLabel(), img);
        }
        if (selectedIndex >= 0 && selectedIndex < entries.length) {
            list.setSelectedIndex(selectedIndex, true);
        }
        list.addCommand(controller.backCommand);
        if (extra != null) {
            for (int i = 0; i < extra.length; i++) {
                list.addCommand(extra[i]);
            }
        }
        Command c = controller.show(list);
        int index = list.getSelectedIndex();
        if (c == null || c.getCommandType() == Command.BACK || c.getCommandType() == Command.CANCEL
                || index < 0) {
            return new CommandEntry(index, null, c);
        }
        selectedIndex = index;
        return new CommandEntry(index, entries[index], c);
    }
}
