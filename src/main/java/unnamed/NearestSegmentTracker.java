/*
 * Snaps a position to the closest road segment. reset stores the target and course and queries the
 * segment index. visit scores each candidate by squared metre distance to its polyline plus a
 * course penalty, keeping the lowest score, its index and the snapped point. getNearestPoint
 * returns that point when the score is within 3600 (60 m squared), republishing the street label
 * when the winning segment changes. getLabel builds a label within 5625. Both read the shared
 * best-match fields that reset fills.
 */
package unnamed;

/**
 * Snaps a location to the nearest road segment and reports the street label
 * of that segment to a listener.
 */
public class NearestSegmentTracker implements Visitor {

    /**
     * Index whose label was last published; a snap that falls outside clears it to -1, so the next
     * hit republishes.
     */
    protected int lastSegment = -1;
    protected final SegmentIndex segments;
    /**
     * Shared cursor that every load overwrites, so it holds the best segment only right after an
     * explicit reload.
     */
    protected final Segment segmentCursor;
    protected final double[] point;
    private final MapData routeProvider;
    private final double[] scratch;
    protected final Fix targetPoint;
    protected final Fix snapPoint;
    protected int bestIndex;
    protected double bestDistance;
    protected Fix target;
    protected float course;
    protected float lastCourse;
    private volatile StreetListener listener;

    public NearestSegmentTracker(MapData routeProvider) {
        this.routeProvider = routeProvider;
        this.segments = this.routeProvider.getSegments();
        this.segmentCursor = new Segment();
        this.point = new double[2];
        this.targetPoint = new Fix();
        this.snapPoint = new Fix();
        this.scratch = new double[2];
    }

    protected final void reset(Fix target, float course) {
        bestIndex = -1;
        bestDistance = Double.POSITIVE_INFINITY;
        snapPoint.x = 0;
        snapPoint.y = 0;
        this.target = target;
        this.course = course;
        requestUpdate();
    }

    protected void requestUpdate() {
        Result result = new Result();
        // Fresh Result centred on the target with extent 0.125, with this tracker passed as the
        // visitor.
        result.setCenter(target, 0.125d);
        segments.query(result, this, new Segment());
    }

    public boolean visit(ResultCallback tgt, int index) {
        // Scores each visited index without early acceptance and returns true whatever the score.
        considerSegment(index, false);
        return true;
    }

    private boolean considerSegment(int index, boolean acceptFirst) {
        final PointIterator iter = getSegment(index);
        double dist =
                distanceToSegments(iter, target, point, targetPoint, null);
        // A NaN course skips the penalty. Otherwise sin² of the angle difference times 2025 is
        // added, so a perpendicular segment gains 2025 (45 m squared) and a parallel or reversed
        // one gains nothing, because sin² repeats every half turn.
        if (!Float.isNaN(course)) {
            // Penalise segments whose direction differs from the course.
            double diff = Math.sin(course - Geometry.bearing(point[0], point[1]));
            dist += diff * diff * 2025;
        }
        if (dist <= bestDistance) {
            bestDistance = dist;
            snapPoint.set(targetPoint);
            bestIndex = index;
        }
        // With acceptFirst, a score of at most 400 (20 m squared) reports an acceptable hit.
        if (acceptFirst && (dist <= 400)) {
            return true;
        }

        return false;
    }

    protected final boolean getNearestPoint(Fix dst, Fix result) {
        // Above 3600, about 60 m squared, the fix is returned unsnapped and lastSegment is
        // cleared.
        boolean outside = bestDistance > 3600;
        if (outside) {
            lastSegment = -1;
        } else if (lastSegment != bestIndex) {
            lastSegment = bestIndex;
            // A reload is needed because scoring left the cursor on the last visited candidate,
            // not the best one.
            segments.load(bestIndex, segmentCursor);
            publishLabel();
        }
        if (bestIndex == -1 || outside) {
            result.set(dst);
        } else {
            result.set(snapPoint);
        }

        return outside;
    }

    private void publishLabel() {
        String dstStreet = buildLabel();
        // Local copy of the volatile field, so a concurrent setListener cannot change it between
        // the null check and the call.
        StreetListener evtListener = listener;
        if (evtListener != null) {
            evtListener.onStreetChanged(dstStreet);
        }
    }

    private String buildLabel() {
        String label;
        String name = null;
        final int ni = segmentCursor.getNameIndex();
        final int ri = segmentCursor.getRefIndex();
        if (ni == -1) {
            label = null;
        } else {
            name = routeProvider.getNames().get(ni);
            String ref = routeProvider.getRefs().get(ri);

            StringBuffer streetBuf = new StringBuffer(name);
            StringBuffer refBuf = new StringBuffer();
            // A segment without a name index gets a null label. Refs split on '/': name "Main"
            // with ref "A1/E45/E60" gives "Main (A1 [E45 - E60])", and an empty name gives just
            // "A1 [E45 - E60]".
            String[] refs = PropertiesLoader.split(ref, '/');
            int length = refs.length;
            if (length >= 1) {
                refBuf.append(refs[0]);
            }
            if (length > 1) {
                refBuf.append(' ').append('[');
                for (int i = 1; i < length; ++i) {
                    refBuf.append(refs[i]);
                    if (i < length - 1) {
                        refBuf.append(" - ");
                    }
                }
                refBuf.append(']');
            }
            if (refBuf.length() != 0) {
                if (streetBuf.length() != 0) {
                    streetBuf.append(" (").append(refBuf.toString()).append(")");
                } else {
                    streetBuf.append(refBuf.toString());
                }
            }
            label = streetBuf.toString();
        }
        return label;
    }

    public void update(Fix dst, float course, float speed, Fix result) {
        reset(dst, course);
        getNearestPoint(dst, result);
        // Kept for getCourse, which returns the course of the most recent update.
        this.lastCourse = course;
    }

    public final void setListener(StreetListener handler) {
        this.listener = handler;
    }

    public final StreetListener getListener() {
        return this.listener;
    }

    protected final PointIterator getSegment(int n) {
        segments.load(n, segmentCursor);

        return segmentCursor.getPoints();
    }

    protected final double distanceToSegments(PointIterator points, Fix dst,
                                              double[] dir, Fix besti, Fix i) {

        double dstL = dst.getLon();
        double dstB = dst.getLat();
        // Offsets are scaled from degrees to metres: longitude by the latitude-dependent km per
        // degree times 1000, latitude by a fixed metres-per-degree factor.
        double kmPerLon = MathUtil.kmPerDegreeLon(dstB);
        double dstLS = 1000 * kmPerLon;
        double dstBS = 111063.6015625;
        boolean calcI = i != null;
        double iL = calcI ? i.getLon() : 0.0d;
        double iB = calcI ? i.getLat() : 0.0d;
        boolean calcBest = besti != null;
        double bestL = calcBest ? besti.getLon() : 0.0d;
        double bestB = calcBest ? besti.getLat() : 0.0d;
        double bestS_d = Double.POSITIVE_INFINITY;

        boolean first = true;
        double startX = 0, startY = 0, scaleX, scaleY, dx, dy;
        while (points.hasNext()) {
            points.next(scratch);
            dx = scratch[0] - dstL;
            dy = scratch[1] - dstB;
            // Give up when the first point is more than one degree away.
            if (first && (1d < dx * dx + dy * dy)) {
                break;
            }
            scaleX = dx * dstLS;
            scaleY = dy * dstBS;
            if (first) {
                first = false;
            } else {
                dx = scaleX - startX;
                dy = scaleY - startY;

                double x2 = startX;
                double y2 = startY;

                if (dx == 0 && dy == 0) {
                    x2 = startX;
                    y2 = startY;
                } else {
                    // Projects the target, the origin here, onto the piece from start to end with
                    // t = nV/dV clamped to [0,1]. For example, start (-10,5) and end (10,5) give t
                    // 0.5, point (0,5) and score 25.
                    final double nV = Math.max(-(startX * dx + startY * dy), 0d);
                    final double dV = Math.max(dx * dx + dy * dy, nV);
                    x2 = startX + dx * nV / dV;
                    y2 = startY + dy * nV / dV;
                }

                double score = x2 * x2 + y2 * y2;
                if (score <= bestS_d) {
                    bestS_d = score;
                    if (calcBest) {
                        bestL = dstL + x2 / dstLS;
                        bestB = dstB + y2 / dstBS;
                    }
                    if (calcI) {
                        // i receives whichever endpoint of the best piece is nearer the target.
                        if (startX * startX + startY * startY > scaleX * scaleX +
                                scaleY * scaleY) {
                            x2 = scaleX;
                            y2 = scaleY;
                        } else {
                            x2 = startX;
                            y2 = startY;
                        }
                        iL = dstL + x2 / dstLS;
                        iB = dstB + y2 / dstBS;
                    }
                    if (dir != null) {
                        dir[0] = dx;
                        dir[1] = dy;
                    }
                }
            }
            startX = scaleX;
            startY = scaleY;

        }

        if (calcI) {
            i.setLon(iL);
            i.setLat(iB);
        }
        if (calcBest) {
            besti.setLon(bestL);
            besti.setLat(bestB);
        }

        // Squared metres to the closest piece, or infinity when fewer than two points were read or
        // the first point was too far away.
        return bestS_d;
    }

    public final String getLabel(Fix dst, float course, float speed) {
        reset(dst, course);
        String label;

        // Below 5625, about 75 m squared, the best segment is reloaded and labelled; otherwise the
        // label is empty. Neither lastSegment nor the listener is touched here.
        if (bestDistance < 5625) {
            segments.load(bestIndex, segmentCursor);
            label = buildLabel();
        } else {
            label = "";
        }

        return label;
    }

    public float getCourse() {
        return this.lastCourse;
    }

}
