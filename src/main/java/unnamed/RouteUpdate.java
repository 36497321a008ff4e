package unnamed;

/**
 * Where the user stands on the route: the road (segment) they are on and the node ids of the
 * next instruction, or -1 for both with the point to show instead (target, may be null). An
 * invalid update means the user is not on the route.
 */
public class RouteUpdate {
    private final boolean valid;
    private final int fromId;
    private final int segment;
    private final int toId;
    private final Fix target;

    public RouteUpdate(boolean valid, int fromId, int segment, int toId, Fix target) {
        this.valid = valid;
        this.fromId = fromId;
        this.segment = segment;
        this.toId = toId;
        this.target = target;
    }

    public boolean isValid() {
        return valid;
    }

    public int getFromId() {
        return fromId;
    }

    public int getSegment() {
        return segment;
    }

    public int getToId() {
        return toId;
    }

    public Fix getTarget() {
        return target;
    }
}
