package unnamed;

import java.util.Vector;

/**
 * Vector helpers.
 */
public class CollectionUtil {

    /** Appends the elements of src to dst, in order. */
    public static void addAll(Vector dst, Vector src) {
        for (int i = 0; i < src.size(); i++) {
            dst.addElement(src.elementAt(i));
        }
    }
}
