package unnamed;

/**
 * The user's speed in km/h and the range, in km, that the automatic zoom shows around them.
 * The screen sets the range from the road ahead (setRange).
 */
public class SpeedMeter {
    private float speed;
    private float range = Theme.DEFAULT_ZOOM;

    public synchronized float getSpeed() {
        return speed;
    }

    public synchronized void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Sets the range in km shown around the user. */
    public synchronized void setRange(float km) {
        if (km > 0) {
            range = km;
        }
    }

    public synchronized float getRange() {
        return range;
    }
}
