package unnamed;

import javax.microedition.lcdui.Item;

/**
 * One field of a form dialog. An lcdui item is built each time the field is put on a form; until
 * the first time the field is not available and keeps its initial value. commitSelection copies the item's value into
 * the field.
 */
public abstract class FormItem {
    protected String label;
    protected ChoiceListener listener;
    private String helpText;
    private Item item;

    protected FormItem(String label) {
        this.label = label;
    }

    protected abstract Item createItem();

    /**
     * A new lcdui item for the next form (an item can be on one form only).
     */
    Item build() {
        item = createItem();
        return item;
    }

    /**
     * True once the field was shown on a form, so its value came from the user.
     */
    public boolean isAvailable() {
        return item != null;
    }

    /**
     * True when the value differs from the initial one.
     */
    public boolean isChanged() {
        return false;
    }

    void commitSelection() {
    }

    void onStateChanged() {
        commitSelection();
    }

    public String getLabel() {
        return label;
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setHelpId(int textId) {
        helpText = Resources.getString(textId);
    }

    public void setHelpText(String text) {
        helpText = text;
    }

    String getHelpText() {
        return helpText;
    }
}
