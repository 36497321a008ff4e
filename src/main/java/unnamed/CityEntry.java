package unnamed;

/**
 * A city of the map data: id, name, country code and the path of its icon image.
 */
public class CityEntry {
    private final int id;
    private final String name;
    private final String countryCode;
    private final String iconPath;

    public CityEntry(int id, String name, String countryCode, String iconPath) {
        this.id = id;
        this.name = name;
        this.countryCode = countryCode;
        this.iconPath = iconPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIconPath() {
        return iconPath;
    }
}
