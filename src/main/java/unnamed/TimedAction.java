package unnamed;

/**
 * Applies a level again and again, once per duration, so a setting that the device drops after a
 * while (such as the backlight) stays in force. A level of 0 is applied once; a negative level
 * stops the repeats.
 */
public abstract class TimedAction implements Runnable {
    private int level = -1;
    private Thread thread;

    protected abstract void setBrightness(int value);

    public abstract long getDurationMillis();

    public synchronized void start(int value) {
        level = value;
        if (value == 0) {
            setBrightness(0);
        } else if (value > 0 && thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        notifyAll();
    }

    public synchronized void run() {
        while (level > 0) {
            setBrightness(level);
            try {
                wait(getDurationMillis());
            } catch (InterruptedException e) {
                break;
            }
        }
        thread = null;
    }
}
