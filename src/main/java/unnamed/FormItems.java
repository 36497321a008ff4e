package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Builds plain form items.
 */
public final class FormItems {
    private FormItems() {
    }

    /**
     * A label and its text on one line.
     */
    public static Item create(String label, String text) {
        return new StringItem(label, text);
    }
}
