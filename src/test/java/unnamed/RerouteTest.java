package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * A route to a picked place starts at the current position: when the fix was lost while the
 * place was picked, the app waits for the receiver and plans from where it then is.
 */
public class RerouteTest {
    @Test
    public void aRouteWaitsForTheFixAndStartsWhereTheReceiverIs() throws Exception {
        File dir = Files.createTempDirectory("i8").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startGps("stubs/standin/track.txt", 1000);
        RoutePlanningTest.startAndOpenNavigateTo();
        standin.GpsFeeder.stop();
        Emulator.waitFor(() -> !App.getInstance().hasGpsFix());
        RoutePlanningTest.search("Inn", "Elm Tree Inn");
        for (int i = 0; i < 2; i++) {
            Emulator.waitForTitle(675);
            RoutePlanningTest.pressAndWait(810);
        }
        Emulator.waitFor(() -> {
            Displayable d = Emulator.current();
            return d instanceof Form && ((Form) d).size() > 0
                    && Resources.getString(851).equals(((Form) d).get(0).getLabel());
        });
        File station = new File(dir, "station.txt");
        Files.write(station.toPath(), "52.5237 13.3990\n".getBytes());
        Emulator.startGps(station.getPath(), 100);
        Emulator.waitFor(GameCanvas.class);
        int[][] sent = RoutePlanningTest.sentRoute();
        assertEquals(13.3990, sent[0][0] / 1e6, 0.0001);
        assertEquals(52.5237, sent[0][1] / 1e6, 0.0001);
        assertEquals(RoutePlanningTest.INN_X, sent[1][0] / 1e6, 0.0005);
    }
}
