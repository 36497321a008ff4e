package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fetches the map data tiles that the shared TileCache wants from the server (request 71, reply
 * 72; see PROTOCOL.md), files them into the cache and asks the map view, if any, to redraw. A
 * tile that cannot be had is marked failed in the cache.
 */
public class TileLoader extends NetworkTask {
    private final MapView view;

    public TileLoader(MapView view) {
        this.view = view;
    }

    protected boolean perform() throws IOException, ServerException {
        TileCache cache = App.getInstance().getTileCache();
        int[] tiles = cache.takeWanted();
        int i = 0;
        try {
            for (; i < tiles.length && !cancelled; i += 2) {
                load(cache, tiles[i], tiles[i + 1]);
            }
        } finally {
            for (; i < tiles.length; i += 2) {
                cache.fail(tiles[i], tiles[i + 1]);
            }
        }
        if (view != null) {
            view.requestRedraw();
        }
        return !cancelled;
    }

    private void load(TileCache cache, int tx, int ty) throws IOException, ServerException {
        DataOutputStream out = connection.getOutput();
        out.writeInt(tx);
        out.writeInt(ty);
        out.writeInt(TileCache.TILE_SIZE);
        byte reply = connection.send((byte) 71);
        if (reply != 72) {
            ErrorMessages.readError(connection.getInput(), reply);
        }
        DataInputStream in = connection.getInput();
        short[] flags = new short[in.readInt() * 5];
        for (int j = 0; j < flags.length; j++) {
            flags[j] = in.readShort();
        }
        byte[] extras = new byte[in.readInt()];
        in.readFully(extras);
        float weight = in.readFloat();
        String[] names = readStrings(in);
        String[] refs = readStrings(in);
        PackedRecords table = new PackedRecords(flags, extras, weight);
        cache.put(tx, ty, table, new MapData(new SegmentIndex(table), new NameTable(names),
                new NameTable(refs)), names);
    }

    private static String[] readStrings(DataInputStream in) throws IOException {
        String[] s = new String[in.readShort()];
        for (int i = 0; i < s.length; i++) {
            s[i] = in.readUTF();
        }
        return s;
    }
}
