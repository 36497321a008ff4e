package unnamed;

/**
 * A square query area around a centre, with a half side in kilometres.
 */
public class Result {
    double minLat;
    double maxLat;
    double minLon;
    double maxLon;
    private double halfSize;

    /** Centres the area on centre, halfSize km to each side. */
    public void setCenter(Fix centre, double halfSize) {
        this.halfSize = halfSize;
        double lat = centre.getLat();
        double lon = centre.getLon();
        double dLat = halfSize / MathUtil.KM_PER_DEGREE;
        double kmPerLon = MathUtil.kmPerDegreeLon(lat);
        double dLon = kmPerLon > 1e-6 ? halfSize / kmPerLon : 180;
        minLat = lat - dLat;
        maxLat = lat + dLat;
        minLon = lon - dLon;
        maxLon = lon + dLon;
    }

    public boolean contains(Fix p) {
        double lat = p.getLat();
        double lon = p.getLon();
        return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
    }

    /** True if the box [minLon, maxLon] x [minLat, maxLat] meets this area. */
    boolean intersects(double minLon, double minLat, double maxLon, double maxLat) {
        return minLon <= this.maxLon && maxLon >= this.minLon
                && minLat <= this.maxLat && maxLat >= this.minLat;
    }

    /** The distance in km from the centre to the nearest edge. */
    public double getMinimum() {
        return halfSize;
    }

    /** The side length in km. */
    public double getExtent() {
        return 2 * halfSize;
    }
}
