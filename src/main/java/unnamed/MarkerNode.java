package unnamed;

/**
 * The "current position" stop of a route. It has no position of its own: it is resolved to the
 * GPS position when the route is sent, and the route editor drops it before editing.
 */
public class MarkerNode extends Contact {
    public MarkerNode() {
        setKind(KIND_GPS);
    }
}
