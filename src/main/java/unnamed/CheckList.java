/*
 * Keeps the fields of a form in the order they were added; add returns the list itself, so calls
 * can be chained.
 */
package unnamed;

import java.util.Vector;

/**
 * The ordered fields of a form dialog.
 */
public class CheckList {
    private final Vector items = new Vector();

    public CheckList() {
    }

    public CheckList(FormItem first) {
        add(first);
    }

    public CheckList(FormItem[] all) {
        for (int i = 0; i < all.length; i++) {
            add(all[i]);
        }
    }

    public CheckList add(FormItem item) {
        items.addElement(item);
        return this;
    }

    public FormItem[] getItems() {
        // Each call copies into a new array, so replacing entries of the result leaves the list
        // unchanged.
        FormItem[] result = new FormItem[items.size()];
        items.copyInto(result);
        return result;
    }
}
