/*
 * Keeps a date for a DateField: createItem builds the field from the stored date, and
 * commitSelection copies the field's date back, so getDate returns the initial date until a
 * commit.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;

/**
 * A date or time field; the mode is a DateField mode (1 date, 2 time).
 */
public class DateTimeItem extends FormItem {
    private final int mode;
    private Date date;
    private DateField field;

    public DateTimeItem(String label, Date date, int mode) {
        super(label);
        this.date = date;
        this.mode = mode;
    }

    protected Item createItem() {
        field = new DateField(label, mode);
        field.setDate(date);
        return field;
    }

    void commitSelection() {
        date = field.getDate();
    }

    public Date getDate() {
        return date;
    }
}
