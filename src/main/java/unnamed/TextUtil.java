package unnamed;

/**
 * Small text helpers: number formatting, padding and phone number cleaning.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Left-pads s with pad up to width; a longer s is returned unchanged.
     */
    public static String padLeft(String s, char pad, int width) {
        StringBuffer sb = new StringBuffer();
        for (int i = s.length(); i < width; i++) {
            sb.append(pad);
        }
        return sb.append(s).toString();
    }

    /**
     * Keeps the digits of a phone number and a leading '+', dropping spaces, dashes, dots and
     * brackets. Null when the input is null, holds any other character, or has no digit.
     */
    public static String normalizeNumber(String raw) {
        if (raw == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        String s = raw.trim();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (c == '+' && sb.length() == 0 && i == 0) {
                sb.append(c);
            } else if (" -.()/".indexOf(c) < 0) {
                return null;
            }
        }
        return sb.length() == 0 || (sb.length() == 1 && sb.charAt(0) == '+') ? null : sb.toString();
    }

    /**
     * A distance of value * factor metres: whole metres below 1 km, else km with one decimal.
     */
    public static String formatNumber(double value, float factor, String metreUnit, String kmUnit) {
        double metres = value * factor;
        if (Math.abs(metres) < 1000) {
            return (long) Math.floor(metres + 0.5) + " " + metreUnit.trim();
        }
        return formatUnit(metres / 1000, ".", 1).append(' ').append(kmUnit.trim()).toString();
    }

    /**
     * The value with the given number of decimals, rounded, using separator before them.
     */
    public static StringBuffer formatUnit(double value, String separator, int precision) {
        long scale = 1;
        for (int i = 0; i < precision; i++) {
            scale *= 10;
        }
        StringBuffer sb = new StringBuffer();
        if (value < 0) {
            sb.append('-');
            value = -value;
        }
        long scaled = (long) Math.floor(value * scale + 0.5);
        sb.append(scaled / scale);
        if (precision > 0) {
            sb.append(separator);
            String frac = String.valueOf(scaled % scale);
            for (int i = frac.length(); i < precision; i++) {
                sb.append('0');
            }
            sb.append(frac);
        }
        return sb;
    }
}
