package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps one category or filter list in the named record.
 */
public class ListRecord extends StoredRecord {
    private final String name;
    private final CategoryList list;

    public ListRecord(CategoryList list, String name, RecordStore storage) {
        super(name, storage);
        this.name = name;
        this.list = list;
    }

    protected short getType() {
        return 0;
    }

    /**
     * Deletes the record and empties the list.
     */
    public void clear() {
        storage.delete(name);
        list.copyFrom(new CategoryList());
    }

    public void writeData(DataOutputStream out) throws IOException {
        list.write(out);
    }

    public void readData(DataInputStream in) throws IOException {
        list.read(in);
    }
}
