package unnamed;

/**
 * The clock of a navigation screen: a worker that hands the screen a tick with the current time
 * once per period until killWorker.
 */
public class ClockTick extends Worker {
    private final BaseNavigationScreen screen;
    private final long period;
    private volatile long time;

    public ClockTick(BaseNavigationScreen screen, long periodMs) {
        super("clock");
        this.screen = screen;
        this.period = periodMs;
    }

    /** The time of this tick, in ms since 1970. */
    public long getTime() {
        return time;
    }

    public boolean performTask() {
        try {
            Thread.sleep(period);
        } catch (InterruptedException e) {
            return false;
        }
        time = App.getInstance().getCurrentTime();
        screen.onTimerTick(this);
        return true;
    }
}
