package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app's storage over the phone's record stores: a missing file, and a record of another
 * layout, which is deleted. The record stores exist only in the running host.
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
}
