/*
 * Routes each item state change to the FormItem that the table registers for that Item by calling
 * its onStateChanged; items without an entry are ignored.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

class ItemStateDispatcher implements ItemStateListener {
    private final Hashtable itemHandlers;
    private final AppController owner;

    ItemStateDispatcher(AppController owner, Hashtable itemHandlers) {
        this.owner = owner;
        this.itemHandlers = itemHandlers;
    }

    public void itemStateChanged(Item item) {
        FormItem formItem = (FormItem)itemHandlers.get(item);
        if (formItem != null) {
            formItem.onStateChanged();
        }
    }
}
