package unnamed;

/**
 * A bounding box in degrees: left and right are longitudes, top and bottom latitudes. A new box
 * is empty.
 */
public class RouteResult {
    private double left = Double.POSITIVE_INFINITY;
    private double right = Double.NEGATIVE_INFINITY;
    private double top = Double.NEGATIVE_INFINITY;
    private double bottom = Double.POSITIVE_INFINITY;

    public boolean isEmpty() {
        return left > right;
    }

    /** Grows the box to hold a point given in degrees. */
    public void add(double lon, double lat) {
        left = Math.min(left, lon);
        right = Math.max(right, lon);
        bottom = Math.min(bottom, lat);
        top = Math.max(top, lat);
    }

    /** Grows the box to hold another box. */
    public void expand(RouteResult other) {
        if (!other.isEmpty()) {
            add(other.left, other.bottom);
            add(other.right, other.top);
        }
    }

    /** Grows the box to hold a point, so the box reaches from the point to what it held. */
    public void include(Fix point) {
        add(point.getLon(), point.getLat());
    }

    public double getWidth() {
        return isEmpty() ? 0 : right - left;
    }

    public double getHeight() {
        return isEmpty() ? 0 : top - bottom;
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }

    public double getTop() {
        return top;
    }

    public double getBottom() {
        return bottom;
    }
}
