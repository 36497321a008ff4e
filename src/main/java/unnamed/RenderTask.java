package unnamed;

import java.util.Vector;

/**
 * One change to what a map renderer draws: the centre, the zoom, the route, the user's
 * position, the markers or the night colours.
 */
public class RenderTask {
    /** Centre on point. */
    public static final int CENTER = 0;
    /** Show value kilometres over the view height. */
    public static final int ZOOM = 1;
    /** Draw the route through points (null: none). */
    public static final int ROUTE = 2;
    /** The user is at point (null: unknown), heading value radians. */
    public static final int POSITION = 3;
    /** Show the markers of items (null: none). */
    public static final int MARKERS = 4;
    /** Night colours when value is not 0. */
    public static final int NIGHT = 5;

    final int type;
    final Fix point;
    final float value;
    final Fix[] points;
    final Vector items;

    public RenderTask(int type, Fix point, float value, Fix[] points, Vector items) {
        this.type = type;
        this.point = point;
        this.value = value;
        this.points = points;
        this.items = items;
    }

    /** A copy, so the caller may change its own objects afterwards. */
    public RenderTask(RenderTask other) {
        this.type = other.type;
        this.point = other.point == null ? null : new Fix(other.point);
        this.value = other.value;
        this.points = other.points;
        Vector copy = null;
        if (other.items != null) {
            copy = new Vector(other.items.size());
            for (int i = 0; i < other.items.size(); i++) {
                copy.addElement(other.items.elementAt(i));
            }
        }
        this.items = copy;
    }
}
