package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app's storage over the phone's record stores: a missing file, a record of another layout,
 * which is deleted, and a file written in blocks, whole once closed. The record stores exist only
 * in the running host.
 */
public class RecordStoreRulesTest {
    static RecordStore store;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startToMenu();
        store = App.getInstance().getFileStore();
    }

    @Test
    public void aMissingFileAndARecordOfAnotherLayout() throws Exception {
        assertFalse(store.exists("t.none") || store.delete("t.none"));
        try {
            store.openInput("t.none");
            fail();
        } catch (RecordNotFoundException expected) {
        }
        OutputStream out = store.openOutput("POI.FILTER.SETTINGS");
        out.write(new byte[] {0, 9, 0, 0, 0, 0});
        out.close();
        try {
            new PoiFilterSettings(store).load();
            fail();
        } catch (VersionException expected) {
        }
        assertFalse(store.exists("POI.FILTER.SETTINGS"));
    }

    @Test
    public void aBlockStreamWritesWhatItHoldsWhenClosed() throws Exception {
        OutputStream out = new BlockOutputStream(new PayloadCipher() {
            public byte[] process(byte[] buf, int off, int len) {
                byte[] copy = new byte[len];
                System.arraycopy(buf, off, copy, 0, len);
                return copy;
            }
        }, store.openOutput("t.block"));
        out.write(new byte[] {1, 2, 3});
        out.close();
        // one unit: its length, then the bytes
        java.io.DataInputStream in = new java.io.DataInputStream(store.openInput("t.block"));
        assertEquals(3, in.readInt());
        assertEquals(3, in.read(new byte[8]));
        store.delete("t.block");
    }
}
