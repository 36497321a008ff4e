package unnamed;

/**
 * A road of a route: the route points from one instruction to the next. Its number, which
 * hashCode returns, is its place in the route. A road whose points lie under 250 m apart on
 * average counts as urban.
 */
public class Road {
    private static final double URBAN_SPACING_KM = 0.25;

    private final int number;
    private final SegmentList segments;
    private final boolean urban;
    private final int last;

    public Road(int number, Fix[] points, int first, int last) {
        this.number = number;
        this.last = last;
        this.segments = new SegmentList(points, first, last);
        double km = 0;
        for (int i = first; i < last; i++) {
            km += GeoDistance.approxDistanceBetween(points[i], points[i + 1]);
        }
        urban = last > first && km / (last - first) < URBAN_SPACING_KM;
    }

    /** The road's geometry: the road itself, whose segments getSegments gives. */
    public Road getShape() {
        return this;
    }

    public SegmentList getSegments() {
        return segments;
    }

    public boolean isUrban() {
        return urban;
    }

    /** Index of the last route point of the road, where the next instruction applies. */
    public int getLast() {
        return last;
    }

    public int hashCode() {
        return number;
    }
}
