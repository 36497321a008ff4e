package unnamed;

/**
 * Receives the positions of the user and the street that they are matched to.
 */
public interface LocationListener {
    /**
     * A new position with its speed and heading, the horizontal accuracy in metres and the
     * number of satellites in use.
     */
    void onPosition(LocationFix location, SpeedSample speeds, HeadingInfo heading,
            double verticalAccuracy, int satellites);

    /** The position has been matched to another road segment. */
    void onSegmentChanged(NearestSegmentTracker tracker);

    /** The position is lost; what was derived from it is dropped. */
    void onReset();
}
