/*
 * Groups channel records by channel. Each record's key is looked up in the channel index, only the
 * low 16 bits of the result are used, and the record's position is appended to that channel's list
 * in the single row slots[0].
 */
package unnamed;

class ChannelFillVisitor implements RecordVisitor {
    private final int[] indexes;
    private final ChannelTable channels;
    private final IntList[][] slots;
    private final TileGrid grid;

    ChannelFillVisitor(TileGrid grid, int[] indexes, ChannelTable channels, IntList[][] slots) {
        this.grid = grid;
        this.indexes = indexes;
        this.channels = channels;
        this.slots = slots;
    }

    public boolean visit(RecordSlot record, int index) {
        ChannelRecord entry = (ChannelRecord) record;
        int idx = (int) (channels.getIndex().lookup(entry.getKey()) & 65535);
        IntList[] row = slots[0];
        // grow the row so that idx fits
        if (row.length <= idx) {
            // Grows the row to idx + 3 and stores it back into slots[0] so the caller sees it. For
            // example, length 5 and idx 7 give length 10, with entries 5 to 9 left null until
            // used.
            IntList[] grown = new IntList[idx + 3];
            System.arraycopy(row, 0, grown, 0, row.length);
            row = grown;
            slots[0] = grown;
        }
        IntList slot = row[idx];
        if (slot == null) {
            slot = new IntList(4);
            row[idx] = slot;
        }
        slot.add(index);
        return true;
    }
}
