/*
 * Keeps an ordered list of filter strings as a stored record under the key "POI.FILTER.SETTINGS".
 * addFilter, removeFilter and setFilter each change the list and save at once, dropping any
 * StorageException, while clear deletes the stored record instead of saving.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PoiFilterSettings extends StoredRecord {

    private String[] filters = new String[0];

    public PoiFilterSettings(RecordStore storage) {
        super("POI.FILTER.SETTINGS", storage);
    }


    /**
     * Hands out the internal array itself, not a copy.
     */
    public synchronized String[] getFilters() {
        return filters;
    }

    protected short getType() {
        return 0;
    }

    public void readData(DataInputStream in) throws IOException {
        filters = StreamUtil.readStringArray(in);
    }

    public void writeData(DataOutputStream out) throws IOException {
        // A null list is written as an empty one, so the stream always holds an array.
        if (null == filters) {
            filters = new String[0];
        }
        StreamUtil.writeStringArray(filters, out);
    }

    public synchronized void clear() {
        filters = new String[0];
        storage.delete("POI.FILTER.SETTINGS");
    }

    public synchronized void addFilter(String filter) {
        // The array is replaced rather than changed in place, with the new filter in the one extra
        // slot at the end.
        String[] nfilters = new String[filters.length + 1];

        System.arraycopy(filters, 0, nfilters, 0, filters.length);

        nfilters[filters.length] = filter;

        filters = nfilters;

        try {
            this.save();
        } catch (StorageException se) {
            // ignore this
        }
    }

    public synchronized void removeFilter(int index) {
        // The index must lie within the list: an empty list fails on the negative size, and an
        // out-of-range index overruns the shorter array.
        String[] nfilters = new String[filters.length - 1];

        for (int i = 0, j = 0; i < filters.length; i++) {
            if (index != i) {
                nfilters[j++] = filters[i];
            }
        }

        filters = nfilters;
        try {
            this.save();
        } catch (StorageException se) {
            // ignore this
        }
    }

    public synchronized void setFilter(int index, String filter) {
        filters[index] = filter;

        try {
            this.save();
        } catch (StorageException se) {
            // ignore this
        }
    }
}
