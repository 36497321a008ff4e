package unnamed;

/**
 * A 2D affine transform. Each operation applies to points after the ones
 * called before it, so {@code translate(-o); rotate(a); translate(o)} turns
 * points about o.
 */
public class Transform2D {

    // x' = a x + b y + c, y' = d x + e y + f
    private double a, b, c, d, e, f;

    public Transform2D() {
        reset();
    }

    /** Makes this the identity transform. */
    public void reset() {
        a = 1;
        b = 0;
        c = 0;
        d = 0;
        e = 1;
        f = 0;
    }

    /** Rotates by an angle in radians (clockwise on a screen whose y points down). */
    public void rotate(double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double na = cos * a - sin * d;
        double nb = cos * b - sin * e;
        double nc = cos * c - sin * f;
        d = sin * a + cos * d;
        e = sin * b + cos * e;
        f = sin * c + cos * f;
        a = na;
        b = nb;
        c = nc;
    }

    public void scale(double sx, double sy) {
        a *= sx;
        b *= sx;
        c *= sx;
        d *= sy;
        e *= sy;
        f *= sy;
    }

    public void translate(double tx, double ty) {
        c += tx;
        f += ty;
    }

    /** Transforms the (x, y) pairs of src into dst; src may be dst. */
    public void transform(double[] src, double[] dst) {
        for (int i = 0; i + 1 < src.length; i += 2) {
            double x = src[i];
            double y = src[i + 1];
            dst[i] = a * x + b * y + c;
            dst[i + 1] = d * x + e * y + f;
        }
    }

    /** Transforms the (x, y) pairs of src into dst, rounded to whole pixels. */
    public void transform(double[] src, int[] dst) {
        for (int i = 0; i + 1 < src.length; i += 2) {
            double x = src[i];
            double y = src[i + 1];
            dst[i] = (int) Math.floor(a * x + b * y + c + 0.5);
            dst[i + 1] = (int) Math.floor(d * x + e * y + f + 0.5);
        }
    }
}
