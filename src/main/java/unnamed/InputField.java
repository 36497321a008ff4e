/*
 * Keeps an editable text value apart from the LCDUI TextField that shows it. The field is built on
 * demand from the current text, and its edits reach the stored text only when commitSelection
 * copies them back.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * An editable text field.
 */
public class InputField extends FormItem {
    private final String initial;
    private String text;
    private final int maxSize;
    private int constraints;
    private TextField field;

    public InputField(int labelId, String text, int maxSize) {
        this(labelId, text, maxSize, TextField.ANY);
    }

    public InputField(int labelId, String text, int maxSize, int constraints) {
        super(Resources.getString(labelId));
        this.initial = text == null ? "" : text;
        this.text = this.initial;
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    protected Item createItem() {
        // The text is cut to maxSize because a TextField rejects initial text longer than its
        // maximum size.
        field = new TextField(label, text.length() > maxSize ? text.substring(0, maxSize) : text,
                maxSize, constraints);
        return field;
    }

    void commitSelection() {
        text = field.getString();
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
        if (field != null) {
            field.setConstraints(constraints);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (field != null) {
            field.setString(text);
        }
    }

    /**
     * True when the text is not empty.
     */
    public boolean hasValue() {
        return text.length() > 0;
    }

    public boolean isChanged() {
        // Compares with the text given at construction, so editing back to that text counts as
        // unchanged.
        return !text.equals(initial);
    }
}
