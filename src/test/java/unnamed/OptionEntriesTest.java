/*
 * Signs in, then walks several Options entries. It checks the update-information alert, saves and
 * reopens the full-screen check box in More, and confirms the reloads of map data and POI lists,
 * after which the app is back in map mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * The plain Options entries, signed in: update information (511), more (351) with full screen,
 * and map data (374) and POI lists (224), which reload after confirmation. Map in search (515) is
 * in OptionsRestartTest.
 */
public class OptionEntriesTest {
    /**
     * Expects an alert titled with the entry's own string and showing string 9, confirms it with
     * 811, and waits until Options is shown again.
     */
    static void confirmReload(int entryId) throws InterruptedException {
        Emulator.choose(entryId);
        Alert alert = (Alert) Emulator.waitFor(Alert.class);
        assertEquals(Resources.getString(entryId), alert.getTitle());
        assertEquals(Resources.getString(9), alert.getString());
        Emulator.press(811);
        Emulator.waitForTitle(522);
    }

    @Test
    public void updateInfoMoreMapDataAndPoiLists() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startServer();
        Emulator.startToMenu();
        TripOptionsTest.signInAndOpenOptions();
        Emulator.choose(511);
        // Update information only shows an alert; 810 dismisses it.
        assertEquals(Resources.getString(881), Emulator.alertText());
        Emulator.press(810);

        Emulator.waitForTitle(522);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        // Full screen starts checked; it is cleared and saved, then the form is reopened to see
        // the stored value.
        assertTrue(Emulator.choice(880).isSelected(0));
        Emulator.choice(880).setSelectedIndex(0, false);
        Emulator.press(810);
        Emulator.waitForTitle(522);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        assertFalse(Emulator.choice(880).isSelected(0));
        // Leaves More without saving so that Options is shown again.
        Emulator.press(317);

        Emulator.waitForTitle(522);
        MainController main = App.getInstance().getMainController();
        // The landscape flag is set false before each reload, so both reloads start from the same
        // stored value.
        main.getConfigStore().putBoolean("map.landscape.enabled", false);
        confirmReload(374);
        // After the map data reload, the city database holds a country list.
        assertNotNull(main.getCityDatabase().getCountries());
        assertTrue(App.getInstance().isMapMode());
        main.getConfigStore().putBoolean("map.landscape.enabled", false);
        confirmReload(224);
        assertTrue(App.getInstance().isMapMode());
    }
}
