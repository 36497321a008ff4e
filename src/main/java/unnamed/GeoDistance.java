package unnamed;

/**
 * This class carries out distance calculations necessary for computing
 * positions.
 * 
 */
public class GeoDistance extends MathUtil {

    /**
     * Computes the great circle distance between two positions.
     *
     * @param pos1 a container with Latitude and Longitude data.
     *
     * @param pos2 another container with Latitude and Longitude data.
     *
     * @return the distance in km between the two containers.
     */
    public static double distanceKm(Fix pos1, Fix pos2) {
        // 111.0635986328125 is kilometres per degree of arc. Points 1 degree apart give about
        // 111.06 km.
        return (angularDistanceDeg(pos1.getLat(), pos1.getLon(),
                pos2.getLat(), pos2.getLon()) * 111.0635986328125);
    }

    /**
     * Returns the angular distance in degrees between two geographical
     * locations specified in decimal Latitude and Longitude.
     *
     * @param lat1 Latitude of the first container, in degrees.
     *
     * @param lon1 Longitude of the first container, in degrees.
     *
     * @param lat2 Latitude of the second container, in degrees.
     *
     * @param lon2 Longitude of the second container, in degrees.
     *
     * @return the distance between the points, in degrees.
     */
    static double angularDistanceDeg(double lat1, double lon1,
            double lat2, double lon2) {
        // Inputs are converted to radians for the trigonometry, and the result is converted back
        // to degrees.
        return Math.toDegrees(haversineRadians(Math.toRadians(lat1),
                Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2)));
    }

    /**
     * Computes the great circle distance between two points
     * defined in Latitude and Longitude, specified in radians, using
     * the <i>haversine formula</i>.
     *
     * @param lat1 The Latitude of the first point, in radians.
     *
     * @param lon1 The Longitude of the first point, in radians.
     *
     * @param lat2 The Latitude of the second point, in radians.
     *
     * @param lon2 The Longitude of the second point, in radians.
     *
     * @return the distance in radians.
     */
    private static double haversineRadians(double lat1, double lon1,
            double lat2, double lon2) {
        double dLat = lat2 - lat1;
        double dLon = lon2 - lon1;
        // a and b are the sines of the half differences. c squared is the haversine of the central
        // angle, so 2·atan2(c, √(1−c²)) equals 2·asin(c). Identical points give 0.
        double a = Math.sin(dLat / 2);
        double b = Math.sin(dLon / 2);
        double c = Math.sqrt(a * a + Math.cos(lat2) * Math.cos(lat1) * b * b);
        return 2 * MathUtil.atan2(c, Math.sqrt(1 - c * c));
    }

    /**
     * Returns an approximate estimate of the km distance between two points
     * given in decimal degrees.
     *
     * @param lat1
     *            Latitude of first location in decimal degrees.
     * @param lon1
     *            Longitude of first location in decimal degrees.
     * @param lat2
     *            Latitude of second location in decimal degrees.
     * @param lon2
     *            Longitude of second location in decimal degrees.
     *
     * @return distance in km.
     */
    public static double approxDistanceKm(double lat1, double lon1,
            double lat2, double lon2) {
        // This is a flat approximation. The longitude difference is shrunk by the cosine of the
        // first latitude, where 57.3 approximates degrees per radian. At 60° latitude, 1° of
        // longitude counts as 0.5°, about 55.6 km.
        double dLat = lat2 - lat1;
        // compensate for latitude
        double dLong = (lon2 - lon1)
                * Math.cos(lat1 / 57.3);

        // This uses 111.251 km per degree, not the constant in distanceKm, so the two methods
        // differ slightly. A latitude difference of 0.01° gives about 1.11 km.
        return 111.251 * Math.sqrt(dLat * dLat + dLong * dLong);
    }

    /**
     * Returns an approximate estimate of the km distance between two points.
     *
     * @param pos1 the first container in decimal degrees.
     *
     * @param pos2 the second container in decimal degrees.
     *
     * @return distance in km.
     */
    public static double approxDistanceBetween(Fix pos1, Fix pos2) {
        return approxDistanceKm(pos1.getLat(), pos1.getLon(),
                pos2.getLat(), pos2.getLon());
    }

    /**
     * Returns the direction from the first to the second position on a flat
     * approximation.
     *
     * @param pos1 the first container in decimal degrees.
     * @param pos2 the second container in decimal degrees.
     * @return the direction angle as computed by atan2
     */
    public static float flatBearing(Fix pos1, Fix pos2) {
        return flatBearingDeg(pos1.getLon(), pos1.getLat(), pos2.getLon(),
                pos2.getLat());
    }

    /**
     * Returns the direction between two locations on a flat approximation.
     *
     * @param lon1
     *            Longitude of first location in decimal deg.
     * @param lat1
     *            Latitude of first location in decimal deg.
     * @param lon2
     * @param lat2
     * @return the direction angle as computed by atan2
     */
    public static float flatBearingDeg(double lon1, double lat1,
            double lon2, double lat2) {
        // x is the longitude difference and y the latitude difference. Only x is compressed by
        // latitude.
        double dx = lon2 - lon1;
        double dy = lat2 - lat1;

        // the x axis is compressed depending on the latitude
        dx *= MathUtil.kmPerDegreeLon(lat1);

        double bearing = MathUtil.atan2(dx, dy
                * 111.0635986328125);

        return (float) bearing;
    }

    /**
     * Returns the point in the given direction from a reference point;
     * north is angle 0.
     *
     * @param point
     *            current position
     * @param angle
     *            direction where we want to find a point
     * @param metersPerPixel
     *            divisor applied to the offset
     * @param nextPoint
     *            receives the result
     * @return the point in the direction
     */
    public static Fix offsetPoint(Fix point, double angle,
            int metersPerPixel, Fix nextPoint) {

        // north is angle 0
        angle = Math.PI / 2 - angle;

        // The angle is converted from north-zero to the trigonometric convention. An angle of 0
        // gives dx 0, dy 1.
        double dx = Math.cos(angle);
        double dy = Math.sin(angle);

        // The longitude offset is also divided by the cosine of the latitude, so it grows toward
        // the poles. With angle 0 and metersPerPixel 1, latitude rises by 1/111.0636, about
        // 0.009°.
        dx /= metersPerPixel * MathUtil.kmPerDegreeLon(point.getLat());
        dy /= metersPerPixel * 111.0636F;

        // a unit on the longitude axis does not have the same size
        // as a unit on the latitude axis, therefore the offsets are
        // converted before adding
        nextPoint.setLon(point.getLon() + dx);
        // nextPoint may be point itself. Both offsets are computed before writing, and latitude is
        // read after only longitude has changed.
        nextPoint.setLat(point.getLat() + dy);
        return nextPoint;
    }
}
