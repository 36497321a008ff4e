/*
 * Base for location providers that follow a route plan: the constructor rewinds the plan, and
 * subclasses count segments, read directions, advance waypoints and bind segments.
 */
package unnamed;

public abstract class RouteWalker extends LocationProvider {
    private final RoutePlan route;
    private final SegmentIndex routeSegments;
    protected final Segment routeSegment;

    public RouteWalker(RoutePlan route, SegmentIndex routeSegments) {
        this.route = route;
        route.rewind();
        this.routeSegments = routeSegments;
        this.routeSegment = new Segment();
    }

    protected final void nextWaypoint() {
        route.advance(true);
    }

    protected final int getCount() {
        return route.getSegmentCount();
    }

    protected final boolean getDirection(int n) {
            return route.isForward(n);
    }

    protected final void bind(int segmentNr) {
        // Maps a plan position to its segment id and loads it into routeSegment, overwriting the
        // previous segment.
        routeSegments.load(route.getSegmentId(segmentNr), this.routeSegment);
    }
}
