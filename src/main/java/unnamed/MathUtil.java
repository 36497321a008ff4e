package unnamed;

/**
 * Maths helpers that CLDC 1.1 lacks: arc tangent, the exponential function
 * and the length of a degree of longitude.
 */
public class MathUtil {

    /** Kilometres per degree of latitude (and of longitude at the equator). */
    public static final double KM_PER_DEGREE = 111.0636;

    private static final double LN2 = 0.6931471805599453;

    private static final double SQRT3 = 1.7320508075688772;

    /** tan(pi / 12). */
    private static final double TAN15 = 0.2679491924311227;

    /**
     * Returns the kilometres per degree of longitude at a latitude: the
     * cosine of the latitude given in degrees, times the length of a degree
     * at the equator.
     */
    public static double kmPerDegreeLon(double latDeg) {
        return KM_PER_DEGREE * Math.cos(Math.toRadians(latDeg));
    }

    /** Returns the arc tangent of a value, in radians (-pi/2 .. pi/2). */
    public static double atan(double v) {
        boolean neg = v < 0;
        if (neg) {
            v = -v;
        }
        boolean inverted = v > 1;
        if (inverted) {
            v = 1 / v;
        }
        // Values above tan(15 degrees) are shifted down by 30 degrees.
        boolean shifted = v > TAN15;
        if (shifted) {
            v = (v * SQRT3 - 1) / (v + SQRT3);
        }
        double v2 = v * v;
        double term = v;
        double r = 0;
        for (int n = 1; n < 30; n += 2) {
            r += term / n;
            term *= -v2;
        }
        if (shifted) {
            r += Math.PI / 6;
        }
        if (inverted) {
            r = Math.PI / 2 - r;
        }
        return neg ? -r : r;
    }

    /**
     * Returns the angle of the point (x, y), in radians (-pi .. pi), as
     * {@code Math.atan2} of Java SE does.
     */
    public static double atan2(double y, double x) {
        if (x > 0) {
            return atan(y / x);
        }
        if (x < 0) {
            return y < 0 ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
        }
        if (y > 0) {
            return Math.PI / 2;
        }
        return y < 0 ? -Math.PI / 2 : 0;
    }

    /**
     * Returns ln 2, the factor that turns a number of halvings into the
     * exponent of {@link #exp(double)}.
     */
    public static double ln2() {
        return LN2;
    }

    /** Returns e raised to the given power. */
    public static double exp(double v) {
        if (v > 709) {
            return Double.POSITIVE_INFINITY;
        }
        if (v < -745) {
            return 0;
        }
        // v = k ln2 + r with |r| <= ln2 / 2; e^v = 2^k e^r.
        int k = (int) Math.floor(v / LN2 + 0.5);
        double r = v - k * LN2;
        double term = 1;
        double sum = 1;
        for (int n = 1; n < 20; n++) {
            term *= r / n;
            sum += term;
        }
        double two = k < 0 ? 0.5 : 2;
        for (int i = Math.abs(k); i > 0; i--) {
            sum *= two;
        }
        return sum;
    }
}
