package unnamed;

/**
 * Asks for the use of the position source: granted when a location provider exists.
 */
public class LocationPermission extends Navigator {
    protected boolean perform() {
        LocationProvider provider = App.getInstance().getLocationProvider();
        return provider != null;
    }
}
