package unnamed;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

/**
 * A slider field from 0 to a maximum, shown as an interactive gauge. Its listener hears each
 * new value through onIndexChanged.
 */
public class VolumeSlider extends FormItem {
    private final int initial;
    private final int max;
    private int value;
    private Gauge gauge;

    public VolumeSlider(int labelId, int value, int max) {
        super(Resources.getString(labelId));
        this.max = max;
        this.value = Math.max(0, Math.min(value, max));
        this.initial = this.value;
    }

    protected Item createItem() {
        gauge = new Gauge(label, true, max, value);
        return gauge;
    }

    void commitSelection() {
        value = gauge.getValue();
        if (listener != null) {
            listener.onIndexChanged(value);
        }
    }

    public boolean isChanged() {
        return value != initial;
    }

    public int getValue() {
        return value;
    }
}
