package unnamed;

/**
 * An item kept by {@link SpatialBuckets}: an area and its centre.
 */
public interface SpatialEntry {

    Result getBounds();

    Fix getPosition();
}
