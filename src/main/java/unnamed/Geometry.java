package unnamed;

/**
 * Plane geometry helpers.
 */
public class Geometry {

    /**
     * Returns the direction of a vector in radians, clockwise from north:
     * dx points east and dy north, so (0, 1) gives 0 and (1, 0) gives pi/2.
     */
    public static double bearing(double dx, double dy) {
        return MathUtil.atan2(dx, dy);
    }
}
