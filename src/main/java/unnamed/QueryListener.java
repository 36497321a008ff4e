package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Copies a recent query chosen in the popup into the query field, once per choice. The
 * placeholder entry is ignored. A device may tell of the popup only when it opens, so the form's
 * owner calls this again when the form is accepted.
 */
public class QueryListener implements ItemStateListener {
    private final ChoiceGroup recent;
    private final String placeholder;
    private final TextField query;
    private int copied;

    public QueryListener(ChoiceGroup recent, String placeholder, TextField query) {
        this.recent = recent;
        this.placeholder = placeholder;
        this.query = query;
        copied = recent.getSelectedIndex();
    }

    public void itemStateChanged(Item item) {
        int i = recent.getSelectedIndex();
        if (i == copied) {
            return;
        }
        copied = i;
        if (i >= 0) {
            String text = recent.getString(i);
            if (!text.equals(placeholder)) {
                query.setString(text);
            }
        }
    }
}
