package unnamed;

/**
 * One straight piece of a route road between two route points, which are its node ids (the
 * indexes of the points in the route).
 */
public class RoadSegment {
    private int fromId;
    private int toId;
    private Fix from;
    private Fix to;

    void set(int fromId, Fix from, int toId, Fix to) {
        this.fromId = fromId;
        this.from = from;
        this.toId = toId;
        this.to = to;
    }

    public int getFromId() {
        return fromId;
    }

    public int getToId() {
        return toId;
    }

    /** Grows a box to hold this segment. */
    public void addBounds(RouteResult bounds) {
        bounds.add(from.getLon(), from.getLat());
        bounds.add(to.getLon(), to.getLat());
    }
}
