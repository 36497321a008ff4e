package unnamed;

/**
 * Interface for exposing the latest GPS state.
 */
public interface GpsStatus {

    /**
     * Retrieves the current speed.
     */
    float getCurrentSpeed();

    /**
     * Retrieves the current distance.
     */
    double getCurrentDistance();

    /**
     * Retrieves the current location coordinate.
     */
    byte getCurrentCoordinate(Fix dst);

    /**
     * Retrieves the current course.
     */
    float getCourse();

    /**
     * Retrieves the number of visible satellites.
     */
    short getVisibleSatellitesNr();

    /**
     * Formats the last diagnostic line.
     */
    String formatLastDiagnosticLine();

    /**
     * Unlike the getters above, which return single readings, this gives the recent track data as
     * one object.
     */
    TrackData getRecentData();
}
