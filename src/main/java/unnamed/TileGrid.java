package unnamed;

/**
 * A square grid of map tiles. It files road segments into per-tile lists by
 * layer, channel and type, and turns tile numbers into map coordinates.
 */
public class TileGrid {
    private final int originX;
    private final int originY;
    private final int tileSize;
    private final int columns;
    private final int rows;
    private final int typeMask;
    private final int[] maxCategory;

    /**
     * typeMask has bit t set for each type code drawn at every level;
     * maxCategory[level] is the highest segment category filed at that level.
     */
    public TileGrid(int originX, int originY, int tileSize, int columns, int rows,
            int typeMask, int[] maxCategory) {
        this.originX = originX;
        this.originY = originY;
        this.tileSize = tileSize;
        this.columns = columns;
        this.rows = rows;
        this.typeMask = typeMask;
        this.maxCategory = maxCategory;
    }

    static boolean acceptsType(TileGrid grid, short typeCode) {
        return typeCode >= 0 && typeCode < 32 && (grid.typeMask & (1 << typeCode)) != 0;
    }

    static boolean acceptsSegment(TileGrid grid, Segment segment, int level) {
        return level >= 0 && level < grid.maxCategory.length
                && segment.category <= grid.maxCategory[level];
    }

    /** Returns the list at cells[layer][channel][slot], creating it when missing. */
    static IntList slotAt(TileGrid grid, IntList[][][] cells, int layer, int channel, int slot) {
        IntList list = cells[layer][channel][slot];
        if (list == null) {
            list = new IntList(4);
            cells[layer][channel][slot] = list;
        }
        return list;
    }

    /**
     * Writes the map coordinates of the centre of tile (tile[0], tile[1])
     * into out; false if the tile lies outside the grid.
     */
    public boolean expand(int[] tile, int[] out) {
        if (tile[0] < 0 || tile[1] < 0 || tile[0] >= columns || tile[1] >= rows) {
            return false;
        }
        out[0] = originX + tile[0] * tileSize + tileSize / 2;
        out[1] = originY + tile[1] * tileSize + tileSize / 2;
        return true;
    }

    public boolean contains(int tileX, int tileY) {
        return tileX >= 0 && tileY >= 0 && tileX < columns && tileY < rows;
    }
}
