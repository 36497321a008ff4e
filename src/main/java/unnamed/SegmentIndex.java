package unnamed;

/**
 * The road segment table with the bounding box of every segment, for
 * finding the segments in an area.
 */
public class SegmentIndex {
    private final PackedTable table;
    // minLon, minLat, maxLon, maxLat per segment
    private final double[] boxes;

    public SegmentIndex(PackedTable table) {
        this.table = table;
        int n = table.size();
        boxes = new double[n * 4];
        Segment s = new Segment();
        double[] p = new double[2];
        for (int i = 0; i < n; i++) {
            load(i, s);
            double minLon = Double.POSITIVE_INFINITY, minLat = minLon;
            double maxLon = Double.NEGATIVE_INFINITY, maxLat = maxLon;
            PointIterator it = s.getPoints();
            while (it.hasNext()) {
                it.next(p);
                minLon = Math.min(minLon, p[0]);
                maxLon = Math.max(maxLon, p[0]);
                minLat = Math.min(minLat, p[1]);
                maxLat = Math.max(maxLat, p[1]);
            }
            boxes[i * 4] = minLon;
            boxes[i * 4 + 1] = minLat;
            boxes[i * 4 + 2] = maxLon;
            boxes[i * 4 + 3] = maxLat;
        }
    }

    /** Reads segment index into into. */
    public void load(int index, Segment into) {
        table.load(index, into);
    }

    /**
     * Hands the index of every segment whose box meets the window to the
     * visitor, until it returns false. The boxes are precomputed, so scratch
     * is left untouched.
     */
    public void query(Result window, Visitor v, Segment scratch) {
        int n = table.size();
        for (int i = 0; i < n; i++) {
            int b = i * 4;
            if (window.intersects(boxes[b], boxes[b + 1], boxes[b + 2], boxes[b + 3])
                    && !v.visit(null, i)) {
                return;
            }
        }
    }
}
