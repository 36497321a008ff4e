package unnamed;

/**
 * A table of channel keys, with an index that numbers the distinct keys.
 */
public class ChannelTable extends PackedTable {
    private final String[] keys;
    private final KeyIndex index = new KeyIndex();

    public ChannelTable(String[] keys) {
        super(keys.length);
        this.keys = keys;
    }

    public KeyIndex getIndex() {
        return index;
    }

    protected void readRecord(int i, RecordSlot target) {
        ((ChannelRecord) target).key = keys[i];
    }

    protected void readExtras(int i, RecordSlot target) {
    }
}
