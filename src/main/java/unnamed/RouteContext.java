package unnamed;

/**
 * What a navigation screen shows: the view centre, the kilometres shown over the screen height,
 * the map rotation in radians, and the route road and instruction nodes the view is fitted to
 * (-1: none) or the target point shown instead.
 */
public class RouteContext {
    public final Fix point;
    public double scale;
    public float heading;
    public int fromId = -1;
    public int toId = -1;
    public int segment = -1;
    public Fix target;

    public RouteContext(Fix point, double scale) {
        this.point = new Fix(point);
        this.scale = scale;
    }
}
