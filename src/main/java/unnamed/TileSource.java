package unnamed;

/**
 * Where a map view looks: the centre and zoom that the view opens at.
 */
public interface TileSource {
    /** The centre to open the map at, or null for the current position. */
    Fix getCenter();

    /** The zoom to open the map at; 0 or less means the default zoom. */
    float getZoom();
}
