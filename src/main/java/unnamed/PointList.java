package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The points of a route request: the start, then the stops in order. On the wire it is an int
 * count, then per point long y (latitude) and long x (longitude) in Fix units.
 */
public class PointList {
    private final Fix[] points;

    public PointList(Fix[] points) {
        this.points = new Fix[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new Fix(points[i]);
        }
    }

    /**
     * Reads a point list written by write.
     */
    public PointList(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            throw new CorruptDataException("point count " + n);
        }
        points = new Fix[n];
        for (int i = 0; i < n; i++) {
            points[i] = new Fix();
            points[i].y = (int) in.readLong();
            points[i].x = (int) in.readLong();
        }
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(points.length);
        for (int i = 0; i < points.length; i++) {
            out.writeLong(points[i].y);
            out.writeLong(points[i].x);
        }
    }

    public Fix getPoint(int index) {
        return points[index];
    }

    public int size() {
        return points.length;
    }

    /**
     * A copy of the points.
     */
    public Fix[] getPoints() {
        Fix[] copy = new Fix[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new Fix(points[i]);
        }
        return copy;
    }
}
