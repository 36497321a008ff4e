/*
 * Drives the trip options submenu of Options before and after signing in. Each form is set, then
 * the results are read back from the configuration store and from the reopened forms. The helpers
 * menu and open wait by screen type, because the submenu and its forms share title 675.
 * signInAndOpenOptions leaves the app on the screen titled 522, ready for choose(675).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Trip options (Options, 675): trip type (known after signing in), avoiding toll roads, automatic
 * and European rerouting.
 */
public class TripOptionsTest {
    /** Waits for the trip options menu (its forms have the same title), then opens an entry. */
    static void open(int entryId) throws InterruptedException {
        menu();
        Emulator.choose(entryId);
        Emulator.waitFor(javax.microedition.lcdui.Form.class);
    }

    static void menu() throws InterruptedException {
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // waitForTitle can return a form still titled 675, so only a List ends the loop; the time
        // check turns a screen that never changes into a failure with its description.
        while (!(Emulator.waitForTitle(675) instanceof javax.microedition.lcdui.List)) {
            assertTrue(Emulator.describe(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** From the start menu: signs in from the account menu (Tools, More, Account), opens Options. */
    static void signInAndOpenOptions() throws Exception {
        AccountMenuTest.openAccount(true);
        RoutePlanningTest.dismiss(null, 810);
        Emulator.waitForTitle(403);
        Emulator.choose(314);
        AccountMenuTest.logIn("alice", "wonderland");
        AccountMenuTest.dismiss(Resources.getString(79));
        Emulator.waitForTitle(403);
        // Back presses step out through the screens titled 403, 351 and 487 before Options is
        // chosen.
        Emulator.press(298);
        Emulator.waitForTitle(351);
        Emulator.press(298);
        Emulator.waitForTitle(487);
        Emulator.choose(522);
        Emulator.waitForTitle(522);
    }

    @Test
    public void tripOptionsAreKeptAndReachTheRouteSettings() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startServer();
        Emulator.startToMenu();

        // Before the first sign-in no trip types are known: OK on the empty list stores nothing.
        OptionsRestartTest.openOptions();
        Emulator.choose(675);
        open(665);
        assertEquals(0, Emulator.choice(325).size());
        Emulator.press(810);
        menu();
        // Reading with -1 as the default shows that no key was written.
        assertEquals(-1, App.getInstance().getMainController().getConfigStore().getLong("user.trip_type", -1));
        Emulator.press(298);
        Emulator.waitForTitle(522);
        Emulator.press(298);
        Emulator.waitForTitle(487);
        // Three back presses return to the grid menu, which is where signInAndOpenOptions starts
        // from.
        Emulator.press(298);
        Emulator.waitFor(GridMenu.class);

        signInAndOpenOptions();
        Emulator.choose(675);

        open(665);
        // After sign-in the first trip type is ticked; index 1 is chosen so that the stored id can
        // be matched against getTypes()[1] below.
        assertTrue(Emulator.choice(325).isSelected(0));
        Emulator.choice(325).setSelectedIndex(1, true);
        Emulator.press(810);
        open(671);
        assertFalse(Emulator.choice(672).isSelected(0));
        Emulator.choice(672).setSelectedIndex(0, true);
        Emulator.press(810);
        open(17);
        Emulator.choice(17).setSelectedIndex(0, false);
        Emulator.press(810);
        open(130);
        Emulator.choice(130).setSelectedIndex(0, true);
        Emulator.press(810);
        menu();

        PreferenceRegistry prefs = App.getInstance().getMainController().getConfigStore();
        // Each rerouting key is read with the opposite of its expected value as the default, so a
        // key that was never written fails the check.
        assertFalse(prefs.getBoolean("user.autorerouting_enabled", true));
        assertTrue(prefs.getBoolean("user.european_autorerouting_enabled", false));
        TripType second = App.getInstance().getMainController().getTripTypes().getTypes()[1];
        assertEquals(second.id, prefs.getLong("user.trip_type", -1));
        open(665);
        assertTrue(Emulator.choice(325).isSelected(1));
        // The reopened forms show the saved choices; 317 leaves the trip type form before the next
        // form is opened.
        Emulator.press(317);
        open(671);
        assertTrue(Emulator.choice(672).isSelected(0));
    }
}
