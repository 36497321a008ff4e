package unnamed;

/**
 * A planned route as the sequence of map segments it travels. Steps are
 * counted from the current one, which advance() moves.
 */
public class RoutePlan {
    private final int[] segmentIds;
    private final boolean[] forward;
    private int current;

    /** forward[i] tells whether segment segmentIds[i] is travelled in its stored direction. */
    public RoutePlan(int[] segmentIds, boolean[] forward) {
        this.segmentIds = segmentIds;
        this.forward = forward;
    }

    /** Goes back to the first step. */
    public void rewind() {
        current = 0;
    }

    /** Moves one step ahead (true) or back (false), within the route. */
    public void advance(boolean ahead) {
        if (ahead) {
            if (current < segmentIds.length) {
                current++;
            }
        } else if (current > 0) {
            current--;
        }
    }

    /** The number of steps from the current one to the end. */
    public int getSegmentCount() {
        return segmentIds.length - current;
    }

    public boolean isForward(int n) {
        return forward[current + n];
    }

    public int getSegmentId(int n) {
        return segmentIds[current + n];
    }
}
