package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads "key=value" lines into a table of strings. Blank lines and lines starting with '#' are
 * skipped; keys and values are trimmed.
 */
public final class PropertiesLoader {
    private PropertiesLoader() {
    }

    public static Hashtable load(Reader in) throws IOException {
        Hashtable props = new Hashtable();
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = in.read();
            if (c == '\n' || c == '\r' || c == -1) {
                String s = line.toString().trim();
                line.setLength(0);
                int eq = s.indexOf('=');
                if (s.length() > 0 && s.charAt(0) != '#' && eq > 0) {
                    props.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                }
            } else {
                line.append((char) c);
            }
        } while (c != -1);
        return props;
    }

    /**
     * Splits s at every separator; a null or empty string gives an empty array.
     */
    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        if (s != null && s.length() > 0) {
            int start = 0;
            int pos;
            while ((pos = s.indexOf(separator, start)) >= 0) {
                parts.addElement(s.substring(start, pos));
                start = pos + 1;
            }
            parts.addElement(s.substring(start));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
