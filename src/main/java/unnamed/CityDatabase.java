package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The countries, cities and blocked tiles of the map data, read by reload from the UTF-8 text
 * resource /res/cities.txt (tab-separated lines "C code name", "T code id name icon-path",
 * "B tile-index"). The ids of the cities the user chose, newest first, are kept in record
 * "nx.cities" and put those cities first in their country's list.
 */
public class CityDatabase extends StoredRecord {
    private static final String DATA = "/res/cities.txt";
    private static final int MAX_RECENT = 20;

    private Country[] countries;
    private final Hashtable blocked = new Hashtable();
    private final Vector recent = new Vector();
    private CityEntry[] lastCities;
    private int lastCity = -1;

    public CityDatabase(RecordStore storage) {
        super("nx.cities", storage);
    }

    protected short getType() {
        return 0;
    }

    /**
     * Reads the map data again. When it cannot be read, there are no countries.
     */
    public synchronized void reload() {
        countries = null;
        blocked.clear();
        InputStream in = getClass().getResourceAsStream(DATA);
        if (in == null) {
            return;
        }
        Vector list = new Vector();
        Hashtable byCode = new Hashtable();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            String line;
            while ((line = readLine(reader)) != null) {
                String[] f = fields(line);
                if (f[0].equals("C") && f.length >= 3) {
                    Country c = new Country(f[1], f[2]);
                    byCode.put(f[1], c);
                    list.addElement(c);
                } else if (f[0].equals("T") && f.length >= 5) {
                    Country c = (Country) byCode.get(f[1]);
                    if (c != null) {
                        c.addCity(new CityEntry(Integer.parseInt(f[2]), f[3], f[1], f[4]));
                    }
                } else if (f[0].equals("B") && f.length >= 2) {
                    Integer tile = Integer.valueOf(f[1]);
                    blocked.put(tile, tile);
                }
            }
        } catch (IOException e) {
            return;
        } finally {
            StreamUtil.closeQuietly(in);
        }
        Country[] result = new Country[list.size()];
        list.copyInto(result);
        countries = result;
    }

    private static String readLine(Reader reader) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        if (c == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }

    private static String[] fields(String line) {
        Vector parts = new Vector();
        int start = 0;
        int tab;
        while ((tab = line.indexOf('\t', start)) >= 0) {
            parts.addElement(line.substring(start, tab));
            start = tab + 1;
        }
        parts.addElement(line.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Null until reload has read the map data.
     */
    public synchronized Country[] getCountries() {
        return countries;
    }

    private Country findCountry(String name) {
        if (countries != null) {
            for (int i = 0; i < countries.length; i++) {
                if (countries[i].getName().equals(name) || countries[i].getCode().equals(name)) {
                    return countries[i];
                }
            }
        }
        return null;
    }

    /**
     * The cities of the named country, the recently chosen ones first. Empty for an unknown
     * country.
     */
    public synchronized CityEntry[] getCities(String countryName) {
        Country country = findCountry(countryName);
        if (country == null) {
            return new CityEntry[0];
        }
        Vector all = country.getCities();
        Vector ordered = new Vector();
        for (int i = 0; i < recent.size(); i++) {
            int id = ((Integer) recent.elementAt(i)).intValue();
            for (int j = 0; j < all.size(); j++) {
                CityEntry city = (CityEntry) all.elementAt(j);
                if (city.getId() == id) {
                    ordered.addElement(city);
                }
            }
        }
        for (int j = 0; j < all.size(); j++) {
            if (!ordered.contains(all.elementAt(j))) {
                ordered.addElement(all.elementAt(j));
            }
        }
        CityEntry[] result = new CityEntry[ordered.size()];
        ordered.copyInto(result);
        return result;
    }

    /**
     * Null when the country has no city of that name.
     */
    public synchronized CityEntry getCity(String countryName, String cityName) {
        Country country = findCountry(countryName);
        if (country != null) {
            Vector all = country.getCities();
            for (int j = 0; j < all.size(); j++) {
                CityEntry city = (CityEntry) all.elementAt(j);
                if (city.getName().equals(cityName)) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * The city with this id in the country with this code, or null.
     */
    public synchronized CityEntry lookupCity(String countryCode, int id) {
        Country country = findCountry(countryCode);
        if (country != null) {
            Vector all = country.getCities();
            for (int j = 0; j < all.size(); j++) {
                CityEntry city = (CityEntry) all.elementAt(j);
                if (city.getId() == id) {
                    return city;
                }
            }
        }
        return null;
    }

    public synchronized boolean isBlocked(int tileIndex) {
        return blocked.containsKey(new Integer(tileIndex));
    }

    /**
     * Records that the user chose the city, and saves. A failed save keeps it in memory only.
     */
    public void touch(int id) {
        synchronized (this) {
            Integer key = new Integer(id);
            recent.removeElement(key);
            recent.insertElementAt(key, 0);
            if (recent.size() > MAX_RECENT) {
                recent.setSize(MAX_RECENT);
            }
        }
        try {
            save();
        } catch (StorageException ignore) {
        }
    }

    /**
     * The cities offered by the current choice, and the one chosen; reset forgets both.
     */
    public synchronized void setLastCities(CityEntry[] cities) {
        lastCities = cities;
    }

    public synchronized void setLastCity(int id) {
        lastCity = id;
        touch(id);
    }

    public synchronized void reset() {
        lastCities = null;
        lastCity = -1;
    }

    public synchronized void clear() {
        storage.delete("nx.cities");
        recent.removeAllElements();
        reset();
        countries = null;
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeInt(recent.size());
        for (int i = 0; i < recent.size(); i++) {
            out.writeInt(((Integer) recent.elementAt(i)).intValue());
        }
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        recent.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            recent.addElement(new Integer(in.readInt()));
        }
    }
}
