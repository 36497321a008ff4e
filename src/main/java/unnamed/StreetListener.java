package unnamed;

/**
 * Told when the street under the current position changes.
 */
public interface StreetListener {

    /** label is the street name with its road numbers, or null for an unnamed road. */
    void onStreetChanged(String label);
}
