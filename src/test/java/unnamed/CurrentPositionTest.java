/*
 * Feeds a three-point track every 100 ms and waits until the app's last position reaches the final
 * point. It then picks entry 430 as the start of a route with stops and reads the result back from
 * the point cache. After the feeder stops and the fix drops, the same pick shows alert 850, while
 * entry 434 still gives the last fixed latitude.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * "Current position" in the location picker gives the receiver's position; once the receiver is
 * off it gives the no-GPS message, while "Last known position" still gives the last fix.
 */
public class CurrentPositionTest {
    private static final double LAT = 52.52340;
    private static final double LON = 13.40740;

    /** From the "More" menu of navigation: route with stops, its start from "More". */
    private static void pickPosition(int entry) throws Exception {
        Emulator.waitForTitle(351);
        Emulator.choose(319);
        Emulator.waitForTitle(319);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(entry);
    }

    private static Contact lastCached() {
        // The test takes the first cached contact as the point just picked.
        Contact[] cached = App.getInstance().getMainController().getPointCache().filterForUse(null);
        return cached[0];
    }

    @Test
    public void currentAndLastPositionComeFromTheReceiver() throws Exception {
        File dir = Files.createTempDirectory("i8").toFile();
        System.setProperty("standin.dir", dir.getPath());
        File track = new File(dir, "track.txt");
        // The last line is LAT LON, so once all three points are sent the position settles on
        // these constants.
        Files.write(track.toPath(), ("52.523 13.4074\n52.5232 13.4074\n" + LAT + " " + LON).getBytes());
        Emulator.startGps(track.getPath(), 100);
        Emulator.startToMenu();
        Emulator.key('1');
        Emulator.waitForTitle(304);
        Emulator.choose(351);
        // Polling until the latitude is within 1e-5 of LAT means the third point has arrived, so
        // the pick below sees the final position.
        Emulator.waitFor(() -> App.getInstance().getLocationProvider().getLastPosition(60000)
                .getLat() > LAT - 1e-5);
        pickPosition(430);
        Emulator.waitForTitle(430);
        Emulator.press("OK");
        Emulator.waitForTitle(321);
        Contact here = lastCached();
        assertEquals(Resources.getString(430), here.getName());
        assertEquals(LAT, here.getPosition().getLat(), 1e-5);
        assertEquals(LON, here.getPosition().getLon(), 1e-5);
        Emulator.choose(317);

        standin.GpsFeeder.stop();
        // Without waiting for the fix to drop, the pick below could still find a fix and skip the
        // no-GPS alert.
        Emulator.waitFor(() -> !App.getInstance().hasGpsFix());
        pickPosition(430);
        Alert alert = (Alert) Emulator.waitFor(Alert.class);
        assertEquals(Resources.getString(850), alert.getString());
        Emulator.press("OK");
        Emulator.choose(434);
        Emulator.waitForTitle(321);
        Contact last = lastCached();
        assertEquals(Resources.getString(434), last.getName());
        // Only the latitude is checked for the last known position.
        assertEquals(LAT, last.getPosition().getLat(), 1e-5);
    }
}
