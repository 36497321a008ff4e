package unnamed;

/**
 * A direction of travel in radians, clockwise from north; NaN when unknown.
 */
public class HeadingInfo {
    private final float course;

    public HeadingInfo(float course) {
        this.course = course;
    }

    public float getCourse() {
        return course;
    }

    public boolean isKnown() {
        return !Float.isNaN(course);
    }
}
