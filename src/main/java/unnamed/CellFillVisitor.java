/*
 * Sorts segment records into cell lists. A record is kept when the grid accepts its type code,
 * when it is marked, or when the grid accepts it at the given level. Its index then goes to the
 * list picked by layer plus one, by channel 1 for marked records and 0 otherwise, and by the slot
 * derived from its type code.
 */
package unnamed;

class CellFillVisitor implements RecordVisitor {
    private final int[] indexes;
    private final int level;
    private final IntList[][][] cells;
    private final TileGrid grid;

    CellFillVisitor(TileGrid grid, int[] indexes, int level, IntList[][][] cells) {
        this.grid = grid;
        this.indexes = indexes;
        this.level = level;
        this.cells = cells;
    }

    public boolean visit(RecordSlot record, int index) {
        short raw = ((Segment) record).getTypeCode();
        if (TileGrid.acceptsType(grid, raw) || ((Segment) record).isMarked() || TileGrid.acceptsSegment(grid, (Segment) record, level)) {
            int layer = ((Segment) record).getLayer();
            int ch = ((Segment) record).isMarked() ? 1 : 0;
            int idx = GradientSpec.slotIndex(raw);
            TileGrid.slotAt(grid, cells, layer + 1, ch, idx).add(index);
        }
        return true;
    }
}
