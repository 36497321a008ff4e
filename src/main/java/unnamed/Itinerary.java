package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The points a route is planned through: the start and the stops of a Route.
 */
public class Itinerary extends PointList {
    public Itinerary(Itinerary other) {
        super(other.getPoints());
    }

    public Itinerary(Fix[] points) {
        super(points);
    }

    /**
     * The positions of the route's stops that are not passed yet, in order.
     */
    public Itinerary(Route route) {
        super(positions(route));
    }

    public Itinerary(DataInputStream in) throws IOException {
        super(in);
    }

    private static Fix[] positions(Route route) {
        Fix[] points = new Fix[route.size() - route.getPassedCount()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Fix(route.get(route.getPassedCount() + i));
        }
        return points;
    }
}
