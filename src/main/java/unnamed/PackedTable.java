package unnamed;

/**
 * A table of fixed-layout records kept in packed arrays. Records are decoded
 * on demand into a {@link RecordSlot} cursor.
 */
public abstract class PackedTable {
    private final int count;

    protected PackedTable(int count) {
        this.count = count;
    }

    public final int size() {
        return count;
    }

    /** Decodes record index, its extras included, into target. */
    public final void load(int index, RecordSlot target) {
        readRecord(index, target);
        readExtras(index, target);
    }

    /**
     * Loads every record into slot in turn and hands it to the visitor,
     * until the visitor returns false.
     */
    public final void visitAll(RecordVisitor visitor, RecordSlot slot) {
        for (int i = 0; i < count; i++) {
            load(i, slot);
            if (!visitor.visit(slot, i)) {
                return;
            }
        }
    }

    protected abstract void readRecord(int index, RecordSlot target);

    protected abstract void readExtras(int index, RecordSlot target);
}
