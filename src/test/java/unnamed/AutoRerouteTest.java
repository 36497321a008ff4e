package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;


import org.junit.Test;

/**
 * With automatic rerouting on (the default), driving on past the turn of the route plans a new
 * route from the position to the same destination, and the route screen shows it.
 */
public class AutoRerouteTest {
    @Test
    public void leavingTheRoutePlansItAnewFromThePosition() throws Exception {
        File dir = Files.createTempDirectory("autoreroute").toFile();
        System.setProperty("standin.dir", dir.getPath());
        File track = new File(dir, "track.txt");
        Files.write(track.toPath(), "52.5200 13.4000\n".getBytes());
        Emulator.startGps(track.getPath(), 500);
        RoutePlanningTest.startAndOpenNavigateTo();
        RoutePlanningTest.search("Inn", "Elm Tree Inn");
        RouteScreen screen = RoutePlanningTest.acceptTripOptions();
        Object planned = Emulator.field(screen, "route");

        // east along Main Street, on past Mill Lane where the route turns north
        StringBuffer drive = new StringBuffer();
        for (int i = 0; i <= 26; i++) {
            drive.append("52.5200 ").append(13.4000 + i * 0.0005).append('\n');
        }
        Files.write(track.toPath(), drive.toString().getBytes());
        Emulator.startGps(track.getPath(), 300);
        Emulator.waitFor(() -> Emulator.field(screen, "route") != planned);
        int[][] sent = RoutePlanningTest.sentRoute();
        assertEquals(2, sent.length);
        assertTrue("" + sent[0][0], sent[0][0] / 1e6 > 13.4085);
        assertEquals(RoutePlanningTest.INN_X, sent[1][0] / 1e6, 0.0005);
        Fix[] points = (Fix[]) Emulator.field(screen, "points");
        assertEquals(sent[0][0] / 1e6, points[0].getLon(), 0.001);
    }
}
