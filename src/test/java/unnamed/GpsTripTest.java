/*
 * Runs in name order against one emulator started with the track feeder, and the later tests reuse
 * the route screen found in the first. position reads the screen's private position field by
 * reflection into a new Fix, and the tests wait on it as the feeder moves along the track. The
 * odometer test then checks the totals of the whole drive, and the last test stops the feeder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The GPS feeder drives the track of stubs/standin/track.txt (875 m, east along Main Street, then
 * north along Mill Lane) at one point every 200 ms: the route screen follows it, the odometer
 * counts it, and once the feeder is off the app says there is no GPS position.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsTripTest {
    private static RouteScreen screen;

    @BeforeClass
    public static void startWithFeeder() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("i8").toString());
        Emulator.startGps("stubs/standin/track.txt", 200);
        Emulator.startToMenu();
        Emulator.startOwnServer();
    }

    private static Fix position() throws Exception {
        return new Fix((Fix) Emulator.field(screen, "position"));
    }

    @Test
    public void a_theRouteScreenFollowsThePositionAlongTheTrack() throws Exception {
        Emulator.key('1');
        Emulator.waitForTitle(304);
        Emulator.choose(178);
        // The route screen is the canvas's command listener; it is kept for the later tests.
        screen = (RouteScreen) Emulator.field(Emulator.waitFor(GameCanvas.class), "commandListener");
        Emulator.waitFor(() -> position().getLon() > 13.4005);
        // While paused is true, the map follows the position.
        assertTrue("follows the position from the start", screen.paused);
        Emulator.key(-3);
        Emulator.waitFor(() -> !screen.paused);
        Fix panned = new Fix(screen.routeState.point);
        Fix seen = position();
        // Waits for the position to move another 0.0015° east while the map stays panned.
        Emulator.waitFor(() -> position().getLon() > seen.getLon() + 0.0015);
        assertEquals("the map stays where it was panned", panned.getLon(),
                screen.routeState.point.getLon(), 1e-9);
        assertEquals("Main Street", Emulator.field(screen, "street"));
        Emulator.waitFor(() -> screen.paused);
        // Past 52.5233 the track has turned north onto Mill Lane.
        Emulator.waitFor(() -> position().getLat() > 52.5233);
        assertEquals("Mill Lane", Emulator.field(screen, "street"));
        assertEquals("snapped onto Mill Lane", 13.4074, position().getLon(), 1e-6);
        assertEquals("the map follows again above 20 km/h", position().getLat(),
                screen.routeState.point.getLat(), 1e-6);
    }

    @Test
    public void b_theOdometerCountsTheTrack() throws Exception {
        Odometer odometer = App.getInstance().getMainController().getTripCounter();
        Thread.sleep(1000);
        // 875 m is 0.875 km, with 3 % tolerance; 12.5 m every 200 ms is 62.5 m/s, or 225 km/h.
        assertEquals(0.875, odometer.getTripDistance(), 0.875 * 0.03);
        assertEquals(odometer.getTripDistance(), odometer.getDistance(), 1e-9);
        assertEquals("12.5 m per 200 ms", 225, odometer.getTripSpeed(), 225 * 0.05);
        assertEquals("stands at the end", 0, odometer.getSpeed(), 0.1);
    }

    @Test
    public void c_withoutTheFeederThereIsNoGpsPosition() throws Exception {
        standin.GpsFeeder.stop();
        // Waits for the screen's private hasPosition flag to turn false.
        Emulator.waitFor(() -> !((Boolean) Emulator.field(screen, "hasPosition")).booleanValue());
        Emulator.key(-7);
        Emulator.waitForTitle(304);
        Emulator.choose(318);
        Alert alert = (Alert) Emulator.waitFor(Alert.class);
        // The same resource 850 message the provider reports for a lost fix in GpsSignalTest.
        assertEquals(Resources.getString(850), alert.getString());
    }
}
