package unnamed;

import java.util.Vector;

/**
 * A country of the map data with its cities in file order.
 */
public class Country {
    private final String code;
    private final String name;
    private final Vector cities = new Vector();

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    void addCity(CityEntry city) {
        cities.addElement(city);
    }

    Vector getCities() {
        return cities;
    }
}
