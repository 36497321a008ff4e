/*
 * Holds the app's string table in a static instance. init must run before any lookup, and an id
 * outside the table throws. The format helpers pass strings 269 and 222, or the trimmed string 75
 * as a unit, to TextUtil, and formatDistance adds a trailing space.
 */
package unnamed;

public final class Resources {
    private static Resources instance;
    private final String[] strings;

    private Resources(String[] resources) {
        strings = resources;
    }

    public static void init(String[] resources) {
        instance = new Resources(resources);
    }

    public static String getString(int id) {
        return instance.strings[id];
    }

    public static String formatNumber(double value) {
        return formatNumberScaled(value, 1.0F);
    }

    public static String formatNumberScaled(double value, float factor) {
        return TextUtil.formatNumber(value, factor, getString(269), getString(222)).trim();
    }

    public static StringBuffer formatDistance(double meters, int precision) {
        return TextUtil.formatUnit(meters, getString(75).trim(), precision).append(' ');
    }
}
