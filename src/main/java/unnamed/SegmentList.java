package unnamed;

/**
 * The segments of a route road: the pieces between consecutive route points from index first
 * to index last.
 */
public class SegmentList {
    private final Fix[] points;
    private final int first;
    private final int last;

    public SegmentList(Fix[] points, int first, int last) {
        this.points = points;
        this.first = first;
        this.last = last;
    }

    public int size() {
        return Math.max(last - first, 0);
    }

    /** Fills into with segment i. */
    public void read(int i, RoadSegment into) {
        int a = first + i;
        into.set(a, points[a], a + 1, points[a + 1]);
    }
}
