package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With automatic rerouting on (the default), driving within 100 m beside the route keeps it, and
 * driving on past the turn of the route plans a new route from the position to the stops not
 * passed yet, and the route screen shows it; turned off in the trip options, it stays off after a
 * restart. The tests continue from one another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoRerouteTest {
    private static File track;

    /** Feeds the points ("lat lon" lines) every 300 ms. */
    private static void drive(String points) throws Exception {
        Files.write(track.toPath(), points.getBytes());
        Emulator.startGps(track.getPath(), 300);
    }

    /** East along Main Street, on past Mill Lane where the route to the inn turns north. */
    private static String eastPastMillLane() {
        StringBuffer drive = new StringBuffer();
        for (int i = 0; i <= 26; i++) {
            drive.append("52.5200 ").append(13.4000 + i * 0.0005).append('\n');
        }
        return drive.toString();
    }

    @Test
    public void a_leavingTheRoutePlansItAnewFromThePosition() throws Exception {
        File dir = Files.createTempDirectory("autoreroute").toFile();
        System.setProperty("standin.dir", dir.getPath());
        track = new File(dir, "track.txt");
        drive("52.5200 13.4000\n");
        RoutePlanningTest.startAndOpenNavigateTo();
        RoutePlanningTest.search("Inn", "Elm Tree Inn");
        RouteScreen screen = RoutePlanningTest.acceptTripOptions();
        Object planned = Emulator.field(screen, "route");

        // up beside Mill Lane, 80 m east of it: no road is near enough to snap to, and the route
        // lies within 100 m, so the route stays
        drive("52.5210 13.40858\n52.5214 13.40858\n52.5218 13.40858\n");
        Emulator.waitFor(() -> ((Fix) Emulator.field(screen, "position")).getLat() > 52.5217);
        Thread.sleep(1500);
        assertEquals(Boolean.FALSE, Emulator.field(screen, "offRoute"));
        assertSame(planned, Emulator.field(screen, "route"));

        drive(eastPastMillLane());
        Emulator.waitFor(() -> Emulator.field(screen, "route") != planned);
        int[][] sent = RoutePlanningTest.sentRoute();
        assertEquals(2, sent.length);
        assertTrue("" + sent[0][0], sent[0][0] / 1e6 > 13.4085);
        assertEquals(RoutePlanningTest.INN_X, sent[1][0] / 1e6, 0.0005);
        Fix[] points = (Fix[]) Emulator.field(screen, "points");
        assertEquals(sent[0][0] / 1e6, points[0].getLon(), 0.001);
        RoutePlanningTest.leaveRouteScreen();
    }

    @Test
    public void b_aStopReachedOnTheWayIsNotPlannedAgain() throws Exception {
        drive("52.5237 13.4060\n");
        Emulator.waitForTitle(304);
        RoutePlanningTest.choose(351);
        RoutePlanningTest.choose(319);
        RoutePlanningTest.search("Station", "Elmford Station");
        Emulator.waitForTitle(321);
        RoutePlanningTest.choose(Resources.getString(316) + 1);
        RoutePlanningTest.search("Inn", "Elm Tree Inn");
        Emulator.waitForTitle(321);
        RoutePlanningTest.choose(323);
        RoutePlanningTest.search("Fuel", "Elmford Fuel Stop");
        Emulator.waitForTitle(74);
        RoutePlanningTest.pressAndWait(810);
        RouteScreen screen = RoutePlanningTest.acceptTripOptions();
        Object planned = Emulator.field(screen, "route");

        // down Mill Lane past the inn, then west on Main Street, away from the fuel stop
        StringBuffer drive = new StringBuffer();
        for (int i = 0; i <= 12; i++) {
            drive.append(52.5237 - i * 0.0003).append(" 13.4074\n");
        }
        for (int i = 1; i <= 6; i++) {
            drive.append("52.5200 ").append(13.4074 - i * 0.0005).append('\n');
        }
        drive(drive.toString());
        Emulator.waitFor(() -> Emulator.field(screen, "route") != planned);
        int[][] sent = RoutePlanningTest.sentRoute();
        assertEquals(2, sent.length);
        assertEquals(13.4148, sent[1][0] / 1e6, 0.0005);
        RoutePlanningTest.leaveRouteScreen();
    }

    @Test
    public void c_reroutingTurnedOffStaysOffAfterARestart() throws Exception {
        drive("52.5200 13.4000\n");
        Emulator.waitForTitle(351);
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitForTitle(304);
        RoutePlanningTest.pressAndWait(243);
        OptionsRestartTest.openOptions();
        Emulator.choose(675);
        TripOptionsTest.open(17);
        Emulator.choice(17).setSelectedIndex(0, false);
        Emulator.press(810);
        TripOptionsTest.menu();
        for (int title : new int[] {675, 522, 487}) {
            Emulator.waitForTitle(title);
            RoutePlanningTest.pressAndWait(243);
        }
        Emulator.restart();
        Emulator.startOwnServer();
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        Emulator.waitFor(() -> App.getInstance().hasGpsFix());
        RoutePlanningTest.choose(318);
        RoutePlanningTest.search("Inn", "Elm Tree Inn");
        RouteScreen screen = RoutePlanningTest.acceptTripOptions();
        Object planned = Emulator.field(screen, "route");

        drive(eastPastMillLane());
        Emulator.waitFor(() -> Boolean.TRUE.equals(Emulator.field(screen, "offRoute")));
        Thread.sleep(3000);
        assertSame(planned, Emulator.field(screen, "route"));
    }
}
