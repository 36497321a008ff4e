package unnamed;

/**
 * One thing the GPS device reports: a position reading, a device event or a text note. Readings
 * are not queued (only the latest counts); events and notes are queued and all delivered.
 */
public class LocationEvent {
    static final int READING = 0;
    static final int EVENT = 1;
    static final int NOTE = 2;

    /** Creation time from the phone's clock, used to drop stale events. */
    final long timestamp;
    final boolean queued;
    final int kind;
    final boolean hasFix;
    final Fix fix;
    final float course;
    final float speed;
    /** The device's distance travelled (km) when the reading was made. */
    final double travelled;
    final int code;
    final String text;

    private LocationEvent(int kind, boolean hasFix, Fix fix, float course, float speed,
            double travelled, int code, String text) {
        this.timestamp = System.currentTimeMillis();
        this.queued = kind != READING;
        this.kind = kind;
        this.hasFix = hasFix;
        this.fix = fix == null ? null : new Fix(fix);
        this.course = course;
        this.speed = speed;
        this.travelled = travelled;
        this.code = code;
        this.text = text;
    }

    public LocationEvent(LocationEvent other) {
        this.timestamp = other.timestamp;
        this.queued = other.queued;
        this.kind = other.kind;
        this.hasFix = other.hasFix;
        this.fix = other.fix;
        this.course = other.course;
        this.speed = other.speed;
        this.travelled = other.travelled;
        this.code = other.code;
        this.text = other.text;
    }

    static LocationEvent reading(boolean hasFix, Fix fix, float course, float speed,
            double travelled) {
        return new LocationEvent(READING, hasFix, fix, course, speed, travelled, 0, null);
    }

    static LocationEvent event(int code) {
        return new LocationEvent(EVENT, false, null, 0, 0, 0, code, null);
    }

    static LocationEvent note(String text) {
        return new LocationEvent(NOTE, false, null, 0, 0, 0, 0, text);
    }

    /**
     * Calls the listener method that matches this event. A reading first becomes the device's
     * current state, so the listener reads it through the status it is given.
     */
    void deliver(TripListener l, GpsDevice owner) {
        if (kind == READING) {
            owner.select(this);
            l.update(hasFix, fix, course, speed, owner);
        } else if (kind == EVENT) {
            l.onEvent(code, owner);
        } else {
            l.onNote(text, owner);
        }
    }
}
