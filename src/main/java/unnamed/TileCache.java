package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The map data tiles that the server has sent, shared by all map views. Tiles are squares of
 * TILE_SIZE map units (see Fix) numbered from (0, 0) at longitude 0, latitude 0. A view that asks
 * for a tile the cache lacks marks it as wanted; TileLoader fetches the wanted tiles. For each
 * tile and drawing level the segment indexes are filed once, by layer, channel (marked or not)
 * and road type slot, into a TileGrid with CellFillVisitor; the street names are numbered by
 * distinct text with ChannelFillVisitor, so a street is labelled once per tile.
 */
public class TileCache {
    /** Side of a tile in map units: 0.02 degrees. */
    public static final int TILE_SIZE = 20000;
    /** Number of drawing levels: 0 shows the main roads only, 2 every road. */
    public static final int LEVELS = 3;
    /** Road type codes drawn at every level: type 0. */
    private static final int TYPE_MASK = 1;
    /** Highest segment category drawn at each level. */
    private static final int[] MAX_CATEGORY = {3, 10, 31};

    private final TileGrid grid;
    private final Hashtable tiles = new Hashtable();
    private final Hashtable records = new Hashtable();
    private final Hashtable cells = new Hashtable();
    private final Hashtable labels = new Hashtable();
    private final Hashtable wanted = new Hashtable();
    private final Hashtable failed = new Hashtable();

    public TileCache() {
        int columns = (int) (360 * Fix.UNIT / TILE_SIZE);
        int rows = (int) (180 * Fix.UNIT / TILE_SIZE);
        grid = new TileGrid(-columns / 2 * TILE_SIZE, -rows / 2 * TILE_SIZE, TILE_SIZE, columns,
                rows, TYPE_MASK, MAX_CATEGORY);
    }

    /** The tile number of a coordinate in map units. */
    public static int tileOf(int units) {
        int t = units / TILE_SIZE;
        return units < 0 && t * TILE_SIZE != units ? t - 1 : t;
    }

    private static Long key(int tx, int ty) {
        return new Long(((long) tx << 32) | (ty & 0xFFFFFFFFL));
    }

    /** The map data of a tile, or null when it is not loaded yet (it is then wanted). */
    public synchronized MapData getTile(int tx, int ty) {
        Long k = key(tx, ty);
        MapData data = (MapData) tiles.get(k);
        if (data == null && !failed.containsKey(k)) {
            wanted.put(k, k);
        }
        return data;
    }

    /** The map data of the tile under a point, or null. */
    public MapData getTileAt(Fix p) {
        return getTile(tileOf(p.x), tileOf(p.y));
    }

    /**
     * The segment indexes of a loaded tile filed as [layer + 1][channel][slot] for a drawing
     * level; null when the tile is not loaded.
     */
    public synchronized IntList[][][] getCells(int tx, int ty, int level) {
        Long k = key(tx, ty);
        PackedTable table = (PackedTable) records.get(k);
        if (table == null) {
            return null;
        }
        Long ck = new Long(k.longValue() * LEVELS + level);
        IntList[][][] filed = (IntList[][][]) cells.get(ck);
        if (filed == null) {
            filed = new IntList[4][2][6];
            table.visitAll(new CellFillVisitor(grid, new int[0], level, filed), new Segment());
            cells.put(ck, filed);
        }
        return filed;
    }

    /**
     * For each street-name index of a loaded tile, the number of its distinct text; null when
     * the tile is not loaded.
     */
    public synchronized int[] getLabelGroups(int tx, int ty) {
        return (int[]) labels.get(key(tx, ty));
    }

    /** Stores a tile that has arrived, with the street names its segments refer to. */
    public synchronized void put(int tx, int ty, PackedTable table, MapData data, String[] names) {
        Long k = key(tx, ty);
        ChannelTable channels = new ChannelTable(names);
        IntList[][] slots = new IntList[1][4];
        channels.visitAll(new ChannelFillVisitor(grid, new int[0], channels, slots),
                new ChannelRecord());
        int[] groups = new int[names.length];
        for (int g = 0; g < slots[0].length; g++) {
            IntList list = slots[0][g];
            for (int i = 0; list != null && i < list.size(); i++) {
                groups[list.get(i)] = g;
            }
        }
        labels.put(k, groups);
        records.put(k, table);
        tiles.put(k, data);
        wanted.remove(k);
        failed.remove(k);
    }

    /** Marks a tile that could not be had; it is not asked for again until retry. */
    public synchronized void fail(int tx, int ty) {
        Long k = key(tx, ty);
        wanted.remove(k);
        failed.put(k, k);
    }

    /** Asks again for the tiles that failed. */
    public synchronized void retry() {
        failed.clear();
    }

    public synchronized boolean hasWanted() {
        return !wanted.isEmpty();
    }

    /** Takes the wanted tiles as pairs of tile x and y. */
    public synchronized int[] takeWanted() {
        int[] result = new int[wanted.size() * 2];
        int i = 0;
        for (Enumeration e = wanted.keys(); e.hasMoreElements();) {
            long k = ((Long) e.nextElement()).longValue();
            result[i++] = (int) (k >> 32);
            result[i++] = (int) k;
        }
        wanted.clear();
        return result;
    }

    /** Forgets every tile. */
    public synchronized void clear() {
        tiles.clear();
        records.clear();
        labels.clear();
        cells.clear();
        wanted.clear();
        failed.clear();
    }
}
