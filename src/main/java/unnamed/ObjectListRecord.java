package unnamed;

import java.io.IOException;

/**
 * A record that consists of a list of 0-n Resource objects.
 */
public class ObjectListRecord implements ImageRef {
    private static final int TAG = TypeRegistry.fourCc('F', 'T', 'S', 'R');

    private Resource[] items;

    public int getMagic() {
        return TAG;
    }

    public void readFrom(DataInput in)
        throws IOException, InstantiationException {
        TypeRegistry r = TypeRegistry.getInstance();

        // The stored form is an int count followed by that many objects. A negative count makes
        // the array allocation fail.
        int itemCount = in.readInt();
        items = new Resource[itemCount];

        for (int i = 0; i < itemCount; i++) {
            // Every object read must be a Resource, otherwise a ClassCastException is thrown.
            items[i] = (Resource) r.readObject(in);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        // writeTo, count and itemAt need readFrom to have run first, because items is null
        // until then.
        int itemCount = items.length;
        out.writeInt(itemCount);

        for (int i = 0; i < itemCount; i++) {
            out.writeObject(items[i]);
        }
    }

    public int count() {
        return items.length;
    }

    public Resource itemAt(int index) {
        return items[index];
    }

}
