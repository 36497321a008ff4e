package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Planning routes from the navigation tile: a route to a picked place, a route with stops, the
 * route's stops edited, a new trip and the trip flows with the stored-route choice. Each route
 * comes from the server stand-in and is kept in the double-buffered routing file. The tests
 * continue from one another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoutePlanningTest {
    static final double INN_X = 13.4080, INN_Y = 52.5230, HALL_X = 13.4010, STATION_X = 13.3990;

    @BeforeClass
    public static void logIn() throws Exception {
        System.setProperty("standin.dir", java.nio.file.Files.createTempDirectory("route").toString());
        Emulator.startGps("stubs/standin/track.txt", 1000);
        Emulator.startToMenu();
        Emulator.startOwnServer();
        logInAsAlice();
    }

    /**
     * Starts on record files (restart() keeps them) with the own server, logs in and opens
     * Navigation > Navigate to with a GPS fix.
     */
    static void startAndOpenNavigateTo() throws Exception {
        Emulator.startToMenuKeepingRecords();
        Emulator.startOwnServer();
        logInAsAlice();
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        Emulator.waitFor(() -> App.getInstance().hasGpsFix());
        choose(318);
    }

    /** Logs in from the account menu (routing needs an account) and goes back to the start menu. */
    static void logInAsAlice() throws Exception {
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        choose(351);
        choose(54);
        dismiss(Resources.getString(402), 810);
        dismiss(Resources.getString(406), 811);
        dismiss(null, 810);
        Emulator.waitForTitle(403);
        choose(314);
        Emulator.type(Resources.getString(809), "alice");
        Emulator.type(Resources.getString(870), "wonderland");
        pressAndWait(810);
        dismiss(Resources.getString(79), 810);
        int[] titles = {403, 351, 487};
        for (int i = 0; i < titles.length; i++) {
            Emulator.waitForTitle(titles[i]);
            pressAndWait(243);
        }
        Emulator.waitFor(GridMenu.class);
    }

    /** Waits for an alert with this text (null: any) and presses the command. */
    static void dismiss(final String text, int command) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Displayable d = Emulator.current();
                return d instanceof Alert && (text == null || text.equals(((Alert) d).getString()));
            }
        });
        pressAndWait(command);
    }

    static void waitGone(final Displayable d) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() != d;
            }
        });
    }

    /** Presses the command and waits until its screen is gone. */
    static void pressAndWait(int labelId) throws Exception {
        Displayable d = Emulator.current();
        Emulator.press(labelId);
        waitGone(d);
    }

    /** Chooses the entry and waits until its list is gone. */
    static void choose(String label) throws Exception {
        Displayable d = (Displayable) Emulator.waitFor(List.class);
        Emulator.choose(label);
        waitGone(d);
    }

    static void choose(int stringId) throws Exception {
        choose(Resources.getString(stringId));
    }

    /** Picks the place that a search for the query finds with this name. */
    static void search(String query, String name) throws Exception {
        choose(431);
        Emulator.type(Resources.getString(432), query);
        pressAndWait(810);
        List hits = (List) Emulator.waitForTitle(707);
        for (int i = 0; i < hits.size(); i++) {
            if (hits.getString(i).indexOf(name + ' ') >= 0) {
                choose(hits.getString(i));
                Emulator.waitForTitle(name);
                pressAndWait(811);
                return;
            }
        }
        throw new AssertionError("no hit " + name + " in " + Emulator.describe());
    }

    /** Accepts the two trip-option dialogs and waits for the route screen. */
    static RouteScreen acceptTripOptions() throws Exception {
        Emulator.waitForTitle(675);
        pressAndWait(810);
        Emulator.waitForTitle(675);
        pressAndWait(810);
        final GameCanvas canvas = (GameCanvas) Emulator.waitFor(GameCanvas.class);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.field(canvas, "commandListener") instanceof RouteScreen;
            }
        });
        return (RouteScreen) Emulator.field(canvas, "commandListener");
    }

    static void leaveRouteScreen() throws Exception {
        for (int i = 0; i < 5 && Emulator.current() instanceof GameCanvas; i++) {
            Emulator.key(-7);
            Thread.sleep(500);
        }
    }

    /** The points of the route that the stand-in planned last for the account, as {x, y}. */
    static int[][] sentRoute() throws Exception {
        java.lang.reflect.Field running = standin.NavigationServer.class.getDeclaredField("running");
        running.setAccessible(true);
        Object server = running.get(null);
        return (int[][]) ((Map) Emulator.field(server, "routes")).get("alice");
    }

    static void assertStops(int[][] sent, double[] xs) {
        assertEquals(xs.length, sent.length);
        for (int i = 0; i < xs.length; i++) {
            assertEquals(xs[i], sent[i][0] / 1e6, 0.0005);
        }
    }

    static TripInfoStorage routing() {
        return App.getInstance().getMainController().getTripInfoStorage();
    }

    static boolean stored(String name) throws Exception {
        return App.getInstance().getFileStore().exists(name);
    }

    @Test
    public void a_withoutARoutingFileATripAsksForTheStartAtOnce() throws Exception {
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        choose(677);
        Emulator.waitForTitle(319);
        pressAndWait(243);
        Emulator.waitForTitle(304);
        assertFalse(routing().hasRoutingFile());
    }

    @Test
    public void b_navigateToAPickedPlaceDownloadsTheRouteIntoTheRoutingFile() throws Exception {
        choose(318);
        search("Inn", "Elm Tree Inn");
        RouteScreen screen = acceptTripOptions();
        int[][] sent = sentRoute();
        assertEquals(2, sent.length);
        // from the GPS position on the track to the inn
        assertEquals(13.40, sent[0][0] / 1e6, 0.01);
        assertEquals(52.52, sent[0][1] / 1e6, 0.01);
        assertEquals(INN_X, sent[1][0] / 1e6, 0.0005);
        assertEquals(INN_Y, sent[1][1] / 1e6, 0.0005);
        assertEquals("mp.routing.1", routing().getRoutingFile());
        assertTrue(stored("mp.routing.1"));
        // the route starts at the position, a place named as such
        assertEquals(Resources.getString(430),
                App.getInstance().getMainController().getRouteStore().getRoute().get(0).getName());
        Fix[] points = (Fix[]) Emulator.field(screen, "points");
        assertEquals(INN_X, points[points.length - 1].getLon(), 0.002);
        assertEquals(INN_Y, points[points.length - 1].getLat(), 0.002);
        leaveRouteScreen();
        Emulator.waitForTitle(304);
    }

    @Test
    public void c_aRouteWithTwoStopsIsSentWithBoth() throws Exception {
        choose(351);
        choose(319);
        search("Inn", "Elm Tree Inn");
        Emulator.waitForTitle(321);
        choose(Resources.getString(316) + 1);
        search("Town Hall", "Town Hall");
        Emulator.waitForTitle(321);
        choose(323);
        search("Station", "Elmford Station");
        // the route is named after a date and time
        Emulator.waitForTitle(74);
        pressAndWait(810);
        acceptTripOptions();
        assertStops(sentRoute(), new double[] {INN_X, HALL_X, STATION_X});
        assertTrue(App.getInstance().getMainController().getRouteStore().getName()
                .matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        // the other routing file is in use now, and the one before is gone
        assertEquals("mp.routing", routing().getRoutingFile());
        assertTrue(stored("mp.routing"));
        assertFalse(stored("mp.routing.1"));
        leaveRouteScreen();
        Emulator.waitForTitle(351);
    }

    @Test
    public void d_editedStopsAreSentInTheirNewOrder() throws Exception {
        choose(760);
        choose(748);
        search("Old Mill", "Old Mill");
        Emulator.waitForTitle(760);
        choose(759);
        // the station moves before the town hall, then the town hall is deleted
        choose("<Elmford Station>");
        choose(761);
        choose("<Town Hall>");
        choose("<Town Hall>");
        choose(752);
        List stops = (List) Emulator.waitForTitle(759);
        assertEquals(3, stops.size());
        pressAndWait(243);
        choose(755);
        acceptTripOptions();
        // a saved route starts at the current position
        int[][] sent = sentRoute();
        assertStops(new int[][] {sent[1], sent[2], sent[3]}, new double[] {INN_X, STATION_X, 13.4420});
        leaveRouteScreen();
        Emulator.waitForTitle(351);
    }

    @Test
    public void e_aNewTripDropsTheQueuedRoute() throws Exception {
        assertTrue(App.getInstance().getRouteSettings().hasRoute());
        choose(104);
        dismiss(Resources.getString(306), 810);
        assertFalse(App.getInstance().getRouteSettings().hasRoute());
        Emulator.waitForTitle(351);
        pressAndWait(243);
    }

    @Test
    public void f_theTripFlowsOfferTheStoredRouteOrANewOne() throws Exception {
        String file = routing().getRoutingFile();
        choose(677);
        Emulator.waitForTitle(677);
        choose(428);
        Emulator.waitFor(GameCanvas.class);
        leaveRouteScreen();
        Emulator.waitForTitle(677);
        pressAndWait(243);

        // a new route for an alternative starts a new trip and is planned from a picked start
        choose(305);
        Emulator.waitForTitle(305);
        choose(315);
        search("Town Hall", "Town Hall");
        choose(323);
        search("Inn", "Elm Tree Inn");
        Emulator.waitForTitle(74);
        pressAndWait(810);
        acceptTripOptions();
        assertStops(sentRoute(), new double[] {HALL_X, INN_X});
        assertEquals(file.equals("mp.routing") ? "mp.routing.1" : "mp.routing", routing().getRoutingFile());
        leaveRouteScreen();
        Emulator.waitForTitle(305);
        pressAndWait(243);

        choose(351);
        choose(232);
        choose(428);
        Emulator.waitFor(GameCanvas.class);
        leaveRouteScreen();
        Emulator.waitForTitle(232);
    }

    @Test
    public void g_theLastRouteIsRestoredIntoTheRoutingFileAtTheNextLogIn() throws Exception {
        pressAndWait(243);
        Emulator.waitForTitle(351);
        pressAndWait(243);
        Emulator.waitForTitle(304);
        pressAndWait(243);
        String file = routing().getRoutingFile();
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        choose(351);
        choose(54);
        choose(314);
        dismiss(Resources.getString(313), 811);
        Emulator.type(Resources.getString(809), "alice");
        Emulator.type(Resources.getString(870), "wonderland");
        pressAndWait(810);
        // no "could not be restored" message: the account menu comes back at once
        Emulator.waitForTitle(403);
        assertFalse(file.equals(routing().getRoutingFile()));
        assertTrue(stored(routing().getRoutingFile()));
        int[] titles = {403, 351, 487};
        for (int i = 0; i < titles.length; i++) {
            Emulator.waitForTitle(titles[i]);
            pressAndWait(243);
        }
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
    }

    @Test
    public void h_aRouteContinuedAfterPassedStopsIsPlannedFromThePosition() throws Exception {
        choose(351);
        choose(760);
        choose(748);
        search("Station", "Elmford Station");
        choose(759);
        // going to the inn marks the town hall as passed
        choose("<Elm Tree Inn>");
        choose(767);
        Emulator.waitForTitle(759);
        pressAndWait(243);
        choose(755);
        Emulator.waitForTitle(755);
        choose(Resources.getString(766) + " (Elmford Station)");
        acceptTripOptions();
        // from the position on, without the town hall
        int[][] sent = sentRoute();
        assertStops(new int[][] {sent[1], sent[2]}, new double[] {INN_X, STATION_X});
        assertEquals(3, sent.length);
        leaveRouteScreen();
        Emulator.waitForTitle(351);
        pressAndWait(243);
        Emulator.waitForTitle(304);
    }

    @Test
    public void i_aFailedDownloadKeepsTheRoutingFile() throws Exception {
        String file = routing().getRoutingFile();
        standin.NavigationServer.stop();
        choose(318);
        choose(439);
        choose("<Elm Tree Inn>");
        Emulator.waitForTitle(675);
        pressAndWait(810);
        Emulator.waitForTitle(675);
        pressAndWait(810);
        // the connection error is shown, then the menu again, with the routing file kept
        dismiss(null, 810);
        Emulator.waitForTitle(304);
        assertEquals(file, routing().getRoutingFile());
        assertTrue(stored(file));
    }

    @Test
    public void j_aClearedRouteIsNotSavedAndLeavingAsksFirst() throws Exception {
        int stops = App.getInstance().getMainController().getRouteStore().getRoute().size();
        choose(351);
        choose(760);
        choose(763);
        dismiss(Resources.getString(764), 811);
        choose(755);
        dismiss(Resources.getString(762), 810);
        Emulator.waitForTitle(760);
        pressAndWait(243);
        dismiss(Resources.getString(749), 811);
        Emulator.waitForTitle(351);
        assertEquals(stops, App.getInstance().getMainController().getRouteStore().getRoute().size());
    }
}
