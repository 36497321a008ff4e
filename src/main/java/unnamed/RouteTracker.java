package unnamed;

import java.util.Vector;

/**
 * Follows the user along the route. Its state is -1 when it does not follow, 0 while it follows
 * and 1 while following is paused. locate finds the road the user is on and the next
 * instruction.
 */
public class RouteTracker {
    /** Farthest distance from the route, in km, at which the user still counts as on it. */
    static final double ON_ROUTE_KM = 0.1;

    private int state = -1;
    private Fix[] points;
    private Vector roads = new Vector();

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized boolean isActive() {
        return state != -1;
    }

    public synchronized boolean isPaused() {
        return state == 1;
    }

    /** The route to follow and its roads (see Road); null points: no route. */
    public synchronized void setRoute(Fix[] points, Vector roads) {
        this.points = points;
        this.roads = roads;
    }

    /**
     * Where a position lies on the route: the road of the nearest route point and the node of
     * the instruction at the road's end. At the last road the destination is the target
     * instead. Invalid when there is no route or the position is farther than 100 m from its
     * lines.
     */
    public synchronized RouteUpdate locate(Fix p) {
        if (points == null || points.length == 0 || roads.isEmpty()) {
            return new RouteUpdate(false, -1, -1, -1, null);
        }
        int nearest = 0;
        double best = Double.MAX_VALUE;
        double off = Double.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            double d = GeoDistance.approxDistanceBetween(p, points[i]);
            if (d < best) {
                best = d;
                nearest = i;
            }
            if (i > 0) {
                off = Math.min(off, distanceToLine(p, points[i - 1], points[i]));
            }
        }
        if (Math.min(best, off) > ON_ROUTE_KM) {
            return new RouteUpdate(false, -1, -1, -1, null);
        }
        Road road = (Road) roads.lastElement();
        for (int i = 0; i < roads.size(); i++) {
            Road r = (Road) roads.elementAt(i);
            if (nearest < r.getLast()) {
                road = r;
                break;
            }
        }
        if (road == roads.lastElement()) {
            return new RouteUpdate(true, -1, road.hashCode(), -1, points[points.length - 1]);
        }
        return new RouteUpdate(true, road.getLast(), road.hashCode(), road.getLast(), null);
    }

    /**
     * Km from p to the nearest point of the straight line from a to b (a flat approximation, in
     * degrees of latitude).
     */
    private static double distanceToLine(Fix p, Fix a, Fix b) {
        double k = MathUtil.kmPerDegreeLon(p.getLat()) / MathUtil.KM_PER_DEGREE;
        double dx = (b.getLon() - a.getLon()) * k;
        double dy = b.getLat() - a.getLat();
        double px = (p.getLon() - a.getLon()) * k;
        double py = p.getLat() - a.getLat();
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len));
        return Math.sqrt((px - t * dx) * (px - t * dx) + (py - t * dy) * (py - t * dy))
                * MathUtil.KM_PER_DEGREE;
    }
}
