package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * The progress line of a background task: the label is the status text, and a running gauge shows
 * that work goes on until stop.
 */
public class StatusItem extends Gauge {
    public StatusItem(String message) {
        super(message, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
    }

    public void stop() {
        setValue(Gauge.CONTINUOUS_IDLE);
    }
}
