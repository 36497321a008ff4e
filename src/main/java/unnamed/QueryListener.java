package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Copies a recent query chosen in the popup into the query field. The placeholder entry is
 * ignored.
 */
public class QueryListener implements ItemStateListener {
    private final ChoiceGroup recent;
    private final String placeholder;
    private final TextField query;

    public QueryListener(ChoiceGroup recent, String placeholder, TextField query) {
        this.recent = recent;
        this.placeholder = placeholder;
        this.query = query;
    }

    public void itemStateChanged(Item item) {
        if (item != recent) {
            return;
        }
        int i = recent.getSelectedIndex();
        if (i >= 0) {
            String text = recent.getString(i);
            if (!text.equals(placeholder)) {
                query.setString(text);
            }
        }
    }
}
