package unnamed;

/**
 * Receives each record of a packed table, loaded into a shared slot.
 */
public interface RecordVisitor {

    /** Returns false to stop the visit. */
    boolean visit(RecordSlot record, int index);
}
