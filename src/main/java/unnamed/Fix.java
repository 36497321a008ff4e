package unnamed;

/**
 * A geographic point. The coordinates are kept as integers in millionths of
 * a degree: {@code x} is the longitude and {@code y} the latitude. The point
 * (0, 0) stands for "no position".
 */
public class Fix {

    /** Units per degree of the integral coordinates. */
    public static final double UNIT = 1000000.0;

    /** Longitude in millionths of a degree. */
    public int x;

    /** Latitude in millionths of a degree. */
    public int y;

    public Fix() {
    }

    public Fix(Fix other) {
        set(other);
    }

    /**
     * Creates the point at the position of a place; an unplaced contact
     * gives (0, 0).
     */
    public Fix(Contact place) {
        Fix p = place.getPosition();
        if (p != null) {
            set(p);
        }
    }

    /** Copies the coordinates of another point into this one. */
    public void set(Fix other) {
        this.x = other.x;
        this.y = other.y;
    }

    public double getLat() {
        return y / UNIT;
    }

    public double getLon() {
        return x / UNIT;
    }

    public void setLat(double lat) {
        this.y = toUnits(lat);
    }

    public void setLon(double lon) {
        this.x = toUnits(lon);
    }

    private static int toUnits(double deg) {
        return (int) Math.floor(deg * UNIT + 0.5);
    }
}
