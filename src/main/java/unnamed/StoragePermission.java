package unnamed;

/**
 * Asks for the reading of the stored map data: granted when the city database could read its
 * countries again.
 */
public class StoragePermission extends Navigator {
    protected boolean perform() {
        CityDatabase cities = App.getInstance().getMainController().getCityDatabase();
        cities.reload();
        return cities.getCountries() != null;
    }
}
