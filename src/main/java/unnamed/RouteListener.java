package unnamed;

/**
 * Told when RouteReader has read a whole route.
 */
public interface RouteListener {
    /**
     * @param route the reader holding the route
     * @param resume true when navigation continues on the new route instead of starting a trip
     */
    void routeRead(RouteReader route, boolean resume);
}
