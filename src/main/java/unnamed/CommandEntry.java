/*
 * Holds an index, a menu entry and a Command together in final fields set once by the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandEntry {
    public final int index;
    public final MenuEntry item;
    public final Command command;

    public CommandEntry(int _index, MenuEntry _item, Command _command) {
        this.index = _index;
        this.item = _item;
        this.command = _command;
    }
}
