package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * POI lists (224) loads the POI categories and the filter from the server; the first entry of POI
 * display (538) lists the categories that the filter shows, also after a restart.
 */
public class PoiCategoriesTest {
    static final String[] SHOWN = {"Fuel", "Hotels", "Railway stations"};

    static String[] categories() throws InterruptedException {
        Emulator.choose(560);
        Emulator.waitForTitle(560);
        Emulator.choose(538);
        List list = (List) Emulator.waitForTitle(538);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.getString(i);
        }
        return names;
    }

    @Test
    public void poiListsLoadsTheCategoriesAndTheyOutliveARestart() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startToMenuKeepingRecords();
        Emulator.startOwnServer();
        TripOptionsTest.signInAndOpenOptions();
        OptionEntriesTest.confirmReload(224);
        assertArrayEquals(SHOWN, categories());

        int[] titles = {538, 560, 522, 487};
        for (int i = 0; i < titles.length; i++) {
            Emulator.waitForTitle(titles[i]);
            RoutePlanningTest.pressAndWait(243);
        }
        Emulator.restart();
        OptionsRestartTest.openOptions();
        assertArrayEquals(SHOWN, categories());
    }
}
