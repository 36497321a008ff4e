package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

/** Steps shared by the location-picker tests: the way to "navigate to", alerts, the point cache. */
final class PickSteps {
    private PickSteps() {
    }

    /**
     * Starts the server and a GPS receiver standing at Main Street, Elmford (52.52 N, 13.40 E),
     * opens the navigation tile and its "navigate to" entry, and returns the source menu's state dir.
     */
    static File openNavigateTo() throws Exception {
        File dir = Files.createTempDirectory("pick").toFile();
        System.setProperty("standin.dir", dir.getPath());
        File track = new File(dir, "track.txt");
        Files.write(track.toPath(), "52.520000 13.400000\n".getBytes("UTF-8"));
        Emulator.startServer();
        Emulator.startGps(track.getPath(), 200);
        Emulator.startToMenu();
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (!App.getInstance().getLocationProvider().getCurrentPosition(new Fix())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no GPS fix");
            }
            Thread.sleep(50);
        }
        Emulator.key('1');
        Emulator.waitForTitle(304);
        Emulator.choose(318);
        Emulator.waitForTitle(318);
        return dir;
    }

    /** Waits for an alert and returns its text. */
    static String alertText() throws InterruptedException {
        return ((Alert) Emulator.waitFor(Alert.class)).getString();
    }

    /** Waits until the point cache, where every accepted pick goes, holds count places; returns the newest. */
    static Contact cached(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (System.currentTimeMillis() < end) {
            Contact[] saved = App.getInstance().getMainController().getPointCache().filterForUse(null);
            if (saved.length == count) {
                return saved[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not saved, current " + Emulator.describe());
    }
}
