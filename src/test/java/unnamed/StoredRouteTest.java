package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A route planned before an exit is shown again after the next start by Fast route and by the
 * trip flow's "Stored route": the screen reads it back from the current routing file.
 */
public class StoredRouteTest {
    @Test
    public void theStoredRouteIsReadBackAfterARestart() throws Exception {
        System.setProperty("standin.dir", java.nio.file.Files.createTempDirectory("stored").toString());
        Emulator.startGps("stubs/standin/track.txt", 1000);
        Emulator.startToMenuKeepingRecords();
        Emulator.startOwnServer();
        RoutePlanningTest.logInAsAlice();
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        RoutePlanningTest.choose(318);
        RoutePlanningTest.search("Old Mill", "Old Mill");
        RoutePlanningTest.acceptTripOptions();
        RoutePlanningTest.leaveRouteScreen();
        RoutePlanningTest.pressAndWait(243);

        Emulator.restart();
        Emulator.startOwnServer();
        // a new process starts without the route of the last session in memory
        java.lang.reflect.Field last = RouteScreen.class.getDeclaredField("lastRoute");
        last.setAccessible(true);
        last.set(null, null);
        // Fast route and the trip flow's "Stored route" both show it
        Emulator.key(Canvas.KEY_NUM1);
        RoutePlanningTest.choose(178);
        assertOldMillShown();
        RoutePlanningTest.leaveRouteScreen();
        Emulator.waitForTitle(304);
        RoutePlanningTest.choose(677);
        RoutePlanningTest.choose(428);
        assertOldMillShown();
    }

    private static void assertOldMillShown() throws Exception {
        GameCanvas canvas = (GameCanvas) Emulator.waitFor(GameCanvas.class);
        Emulator.waitFor(() -> Emulator.field(canvas, "commandListener") != null
                && Emulator.field(Emulator.field(canvas, "commandListener"), "points") != null);
        Fix[] points = (Fix[]) Emulator.field(Emulator.field(canvas, "commandListener"), "points");
        assertEquals(13.4420, points[points.length - 1].getLon(), 0.002);
        assertEquals(52.4690, points[points.length - 1].getLat(), 0.002);
    }
}
