/*
 * Starts the app with the network status property set to roaming, so the first connect on the
 * app's AuthService must throw ConnectionException. It then turns on switch 516 in Connection
 * settings and saves, after which the same service object connects without a restart. Reopening
 * the form checks that the changed switches and two untouched ones read back as saved.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Connection settings (Options, 510): the five switches are shown again as saved, and allowing
 * data in roaming lets the running connection manager connect at once while the phone roams.
 */
public class ConnectionSettingsTest {
    @Test
    public void switchesAreKeptAndRoamingAppliesAtOnce() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        // Set before the app starts, so it sees a roaming phone from the beginning.
        System.setProperty("com.nokia.mid.networkstatus", "roaming");
        Emulator.startServer();
        Emulator.startToMenu();
        AuthService service = App.getInstance().getAuthService();
        try {
            // release frees the connection if it does open, before fail reports the test as
            // failed.
            service.connect().release();
            fail("connected in roaming");
        } catch (ConnectionException expected) {
        }

        OptionsRestartTest.openOptions();
        Emulator.choose(510);
        Emulator.waitForTitle(510);
        assertFalse(Emulator.choice(516).isSelected(0));
        Emulator.choice(516).setSelectedIndex(0, true);
        Emulator.choice(23).setSelectedIndex(0, false);
        Emulator.choice(507).setSelectedIndex(0, false);
        Emulator.press(810);
        Emulator.waitForTitle(522);
        // The same service instance taken before saving connects now, so the setting takes effect
        // at once.
        service.connect().release();

        Emulator.choose(510);
        Emulator.waitForTitle(510);
        assertTrue(Emulator.choice(516).isSelected(0));
        assertFalse(Emulator.choice(23).isSelected(0));
        assertTrue(Emulator.choice(371).isSelected(0) && Emulator.choice(519).isSelected(0));
        assertFalse(Emulator.choice(507).isSelected(0));
    }
}
