package unnamed;

/**
 * A north-up viewport of the map: the centre, the kilometres per pixel and the size in pixels.
 * East-west distances are shortened by the cosine of the centre's latitude.
 */
public class Bounds {
    private final double centerLon;
    private final double centerLat;
    private final double kmPerPixel;
    private final int width;
    private final int height;
    private final double kmPerDegreeLon;

    public Bounds(double centerLon, double centerLat, double kmPerPixel, int width, int height) {
        this.centerLon = centerLon;
        this.centerLat = centerLat;
        this.kmPerPixel = kmPerPixel;
        this.width = width;
        this.height = height;
        this.kmPerDegreeLon = Math.max(MathUtil.kmPerDegreeLon(centerLat), 0.001);
    }

    public Bounds(Bounds other) {
        this(other.centerLon, other.centerLat, other.kmPerPixel, other.width, other.height);
    }

    /** Writes the screen pixel x and y of a point into out[0] and out[1]. */
    public void toScreen(Fix p, double[] out) {
        toScreen(p.getLon(), p.getLat(), out);
    }

    public void toScreen(double lon, double lat, double[] out) {
        out[0] = width / 2.0 + (lon - centerLon) * kmPerDegreeLon / kmPerPixel;
        out[1] = height / 2.0 - (lat - centerLat) * MathUtil.KM_PER_DEGREE / kmPerPixel;
    }

    /** Writes the map point under a screen pixel into out. */
    public void toMap(double sx, double sy, Fix out) {
        out.setLon(centerLon + (sx - width / 2.0) * kmPerPixel / kmPerDegreeLon);
        out.setLat(centerLat - (sy - height / 2.0) * kmPerPixel / MathUtil.KM_PER_DEGREE);
    }

    /**
     * Writes the column and row of the tile under a point into outXY: tiles of
     * TileCache.TILE_SIZE map units, counted from the tile at the south-west corner of these
     * bounds (getOriginX, getOriginY).
     */
    public void toTile(MapMarker point, int[] outXY) {
        outXY[0] = TileCache.tileOf(point.x) - TileCache.tileOf(getOriginX());
        outXY[1] = TileCache.tileOf(point.y) - TileCache.tileOf(getOriginY());
    }

    /** The west edge in map units, rounded down to its tile. */
    public int getOriginX() {
        return TileCache.tileOf(toUnits(getLeft())) * TileCache.TILE_SIZE;
    }

    /** The south edge in map units, rounded down to its tile. */
    public int getOriginY() {
        return TileCache.tileOf(toUnits(getBottom())) * TileCache.TILE_SIZE;
    }

    private static int toUnits(double deg) {
        return (int) Math.floor(deg * Fix.UNIT);
    }

    public double getLeft() {
        return centerLon - width / 2.0 * kmPerPixel / kmPerDegreeLon;
    }

    public double getRight() {
        return centerLon + width / 2.0 * kmPerPixel / kmPerDegreeLon;
    }

    public double getTop() {
        return centerLat + height / 2.0 * kmPerPixel / MathUtil.KM_PER_DEGREE;
    }

    public double getBottom() {
        return centerLat - height / 2.0 * kmPerPixel / MathUtil.KM_PER_DEGREE;
    }

    public double getCenterLon() {
        return centerLon;
    }

    public double getCenterLat() {
        return centerLat;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
