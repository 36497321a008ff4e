package unnamed;

/**
 * A position of the user with the time it was taken.
 */
public class LocationFix {
    private final Fix point;
    private final long time;

    public LocationFix(Fix point, long time) {
        this.point = new Fix(point);
        this.time = time;
    }

    public Fix getPoint() {
        return point;
    }

    public long getTime() {
        return time;
    }
}
