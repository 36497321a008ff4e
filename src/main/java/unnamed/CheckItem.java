/*
 * Holds the checked state and its starting value; the state goes into a one-entry multiple-choice
 * group when the item is built, comes back on commit, and can be stored as a boolean preference.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

/**
 * A single check box: the label is the title, the text stands beside the box.
 */
public class CheckItem extends FormItem {
    private final String text;
    private final boolean initial;
    private boolean checked;
    private ChoiceGroup group;

    public CheckItem(int labelId, boolean checked) {
        super(Resources.getString(labelId));
        // The text is the very String held in the inherited label, which the identity test in
        // createItem relies on.
        this.text = label;
        this.initial = checked;
        this.checked = checked;
    }

    public CheckItem(int labelId, int textId, boolean checked) {
        this(Resources.getString(labelId), Resources.getString(textId), checked);
    }

    public CheckItem(String label, String text, boolean checked) {
        super(label);
        this.text = text;
        this.initial = checked;
        this.checked = checked;
    }

    protected Item createItem() {
        // An item made from one id shows its text only beside the box.
        group = new ChoiceGroup(text == label ? null : label, Choice.MULTIPLE);
        group.append(text, null);
        group.setSelectedIndex(0, checked);
        return group;
    }

    void commitSelection() {
        checked = group.isSelected(0);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isChanged() {
        // Compares with the constructor's value, so checking and then unchecking again counts as
        // unchanged.
        return checked != initial;
    }

    public void saveTo(PreferenceRegistry registry, String key) {
        // Writes the current state even when it is unchanged.
        registry.putBoolean(key, checked);
    }
}
