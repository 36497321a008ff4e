package unnamed;

/**
 * A source of the user's position. Subclasses report readings through {@link #setPosition};
 * this class keeps the last one with the time it arrived.
 */
public abstract class LocationProvider {
    private final Fix last = new Fix();
    private long lastTime;
    private boolean current;

    /**
     * Returns the last known position if it is at most maxAge ms old, else (0, 0). Never null.
     */
    public Fix getLastPosition(long maxAge) {
        synchronized (last) {
            Fix result = new Fix();
            if (lastTime != 0 && System.currentTimeMillis() - lastTime <= maxAge) {
                result.set(last);
            }
            return result;
        }
    }

    /**
     * Copies the current position into dst and returns true, or returns false while there is no
     * valid fix.
     */
    public boolean getCurrentPosition(Fix dst) {
        synchronized (last) {
            if (!current) {
                return false;
            }
            dst.set(last);
            return true;
        }
    }

    /**
     * Records a reading. A valid reading becomes the last position; an invalid one marks the
     * current position as lost but keeps the last one.
     */
    protected void setPosition(boolean valid, Fix fix) {
        synchronized (last) {
            current = valid;
            if (valid) {
                last.set(fix);
                lastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns why no position can be had, or null when positions are available.
     */
    public abstract String getErrorMessage();
}
