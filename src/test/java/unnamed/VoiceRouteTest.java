package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * A prompt spoken during a route: after signing in, the user plans a route to a place found by
 * search and drives along Main Street; the route screen speaks the left turn ahead (clip v006).
 */
public class VoiceRouteTest {
    @Test
    public void theTurnAheadIsSpokenOnTheRoute() throws Exception {
        File dir = Files.createTempDirectory("route").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startServer();
        Emulator.startGps("stubs/standin/track.txt", 1000);
        Emulator.startToMenu();

        RoutePlanningTest.logInAsAlice();

        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        Emulator.choose(318);
        Emulator.waitForTitle(318);
        Emulator.choose(431);
        Emulator.waitForTitle(431);
        Emulator.type(Resources.getString(432), "Inn");
        Emulator.press(810);
        javax.microedition.lcdui.List results =
                (javax.microedition.lcdui.List) Emulator.waitFor(javax.microedition.lcdui.List.class);
        Emulator.choose(results.getString(0));
        answer(811);
        for (int i = 0; i < 2; i++) {
            Displayable form = Emulator.waitForTitle(675);
            Emulator.press(810);
            while (Emulator.current() == form) {
                Thread.sleep(50);
            }
        }
        Emulator.waitFor(GameCanvas.class);

        File played = new File(dir, "media/played.txt");
        long end = System.currentTimeMillis() + Emulator.WAIT;
        String all = "";
        while (all.indexOf("v192 v006 v194") < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            if (played.exists()) {
                List<String> lines = Files.readAllLines(played.toPath());
                all = lines.toString();
            }
        }
        assertTrue(all, all.indexOf("audio/mp3 134 TFLT MPG/3 v192 v006 v194") >= 0);
    }

    /** Waits for an alert, presses the command and waits until the alert is gone. */
    private static void answer(int labelId) throws Exception {
        Displayable d = (Displayable) Emulator.waitFor(Alert.class);
        Emulator.press(labelId);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (Emulator.current() == d && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
