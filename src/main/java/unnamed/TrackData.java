package unnamed;

/**
 * A snapshot of the GPS readings taken together: position, course (radians), speed (km/h),
 * satellites in view and the receiver's time (ms since 1970 UTC, 0 when unknown).
 */
public class TrackData {
    public final boolean hasFix;
    public final Fix fix;
    public final float course;
    public final float speed;
    public final short satellites;
    public final long time;

    public TrackData(boolean hasFix, Fix fix, float course, float speed, short satellites,
            long time) {
        this.hasFix = hasFix;
        this.fix = new Fix(fix);
        this.course = course;
        this.speed = speed;
        this.satellites = satellites;
        this.time = time;
    }
}
