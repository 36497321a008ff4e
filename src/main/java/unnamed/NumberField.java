package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * A field for a whole number.
 */
public class NumberField extends InputField {
    public NumberField(int labelId, int value) {
        super(labelId, String.valueOf(value), 9, TextField.NUMERIC);
    }

    /**
     * The number entered; -1 when the field is empty.
     */
    public int getValue() {
        String text = getText();
        return text.length() == 0 ? -1 : Integer.parseInt(text);
    }
}
