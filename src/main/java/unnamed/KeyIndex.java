package unnamed;

import java.util.Hashtable;

/**
 * Numbers keys densely in the order they are first looked up.
 */
public class KeyIndex {
    private final Hashtable ids = new Hashtable();

    /** Returns the number of key, giving a new key the next free number. */
    public synchronized long lookup(Object key) {
        Long id = (Long) ids.get(key);
        if (id == null) {
            id = new Long(ids.size());
            ids.put(key, id);
        }
        return id.longValue();
    }
}
