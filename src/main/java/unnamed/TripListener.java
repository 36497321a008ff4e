package unnamed;

/**
 * Receives what the GPS device reports, on the GPS notifier thread.
 */
public interface TripListener {

    /**
     * A new position reading. The course is in radians clockwise from north, the speed in km/h.
     */
    void update(boolean hasFix, Fix fix, float course, float speed, GpsStatus status);

    /**
     * A device event, such as the fix being lost (4) or the connection closing (5).
     */
    void onEvent(int event, GpsStatus status);

    /**
     * A text note from the device, such as a diagnostic line.
     */
    void onNote(String message, GpsStatus status);
}
