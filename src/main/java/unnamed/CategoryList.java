/*
 * Holds two parallel arrays, id i paired with name i, and replaces both together under the
 * object's lock when copying or reading, so readers never see one array from the old list and one
 * from the new.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Map place categories by id and name, in display order. Stored as an int count, then per
 * category its int id and UTF name.
 */
public class CategoryList {
    private int[] ids = new int[0];
    private String[] names = new String[0];

    public synchronized void copyFrom(CategoryList other) {
        int[] newIds;
        String[] newNames;
        synchronized (other) {
            // The copies are taken under the source's lock and then installed under this one, so
            // the two lists never share arrays.
            newIds = new int[other.ids.length];
            newNames = new String[other.names.length];
            System.arraycopy(other.ids, 0, newIds, 0, newIds.length);
            System.arraycopy(other.names, 0, newNames, 0, newNames.length);
        }
        ids = newIds;
        names = newNames;
    }

    private synchronized boolean contains(int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The names of the categories that the filter also holds, in this list's order.
     */
    public synchronized String[] getNames(CategoryList filter) {
        // Sized for the worst case and trimmed below; no match gives an empty array, and every
        // matching entry adds its name, even a repeated one.
        String[] found = new String[ids.length];
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            // Each lookup scans the filter linearly, so the cost is this list's length times the
            // filter's.
            if (filter.contains(ids[i])) {
                found[count++] = names[i];
            }
        }
        String[] result = new String[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    public synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
            out.writeUTF(names[i]);
        }
    }

    public synchronized void read(DataInputStream in) throws IOException {
        int count = in.readInt();
        int[] newIds = new int[count];
        String[] newNames = new String[count];
        // The new arrays are filled before they are installed, so a stream that ends early throws
        // and leaves the current list unchanged; a negative count fails when the arrays are
        // allocated.
        for (int i = 0; i < count; i++) {
            newIds[i] = in.readInt();
            newNames[i] = in.readUTF();
        }
        ids = newIds;
        names = newNames;
    }
}
