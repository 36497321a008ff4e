package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * A read-only text on a form: the label from the string table and a text below it.
 */
public class TextField2 extends FormItem {
    private String text = "";
    private StringItem item;

    public TextField2(int labelId) {
        super(Resources.getString(labelId));
    }

    protected Item createItem() {
        item = new StringItem(label, text);
        return item;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (item != null) {
            item.setText(text);
        }
    }
}
