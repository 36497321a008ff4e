/*
 * Plans a route to Harbour Museum once in planRoute() and then, in name order, checks the route
 * screen it opens. The tests cover the route drawn in its colour, the street from the GPS track,
 * the shortcut menu's order and actions, arrow-key panning, leaving with back, the map menu, and a
 * second route to a place found on the map. The static screen and image are shared, and each test
 * starts on the screen the one before left. paintNew() paints the display into the image and reads
 * the map view's viewport to tell when the map has been drawn anew.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The route screen after a route is planned: the map with the route and the street the GPS
 * position lies on, the shortcut menu, panning with the arrow keys and back. The tests continue
 * from one another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteScreenTest {
    /**
     * Read from the canvas's commandListener field; planRoute sets it and e_ replaces it with the
     * listener of the map it opens.
     */
    static RouteScreen screen;
    /**
     * Off-screen image the size of the canvas, which the display is painted into so pixels can be
     * read back with getRGB.
     */
    static Image image;

    @BeforeClass
    public static void planRoute() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("routescreen").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startServer();
        Emulator.startGps("stubs/standin/track.txt", 1000);
        Emulator.startToMenu();
        // routing needs a signed-in account
        RoutePlanningTest.logInAsAlice();

        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        Emulator.choose(318);
        Emulator.chooseLike(431);
        Emulator.type(Resources.getString(432), "Harbour Museum");
        pressAndWait(810);
        Emulator.chooseLike("Harbour Museum");
        Emulator.waitForTitle("Harbour Museum");
        pressAndWait(811);
        // Two dialogs titled 675 come in turn, each accepted with 810, before the route canvas
        // shows.
        Emulator.waitForTitle(675);
        pressAndWait(810);
        Emulator.waitForTitle(675);
        pressAndWait(810);
        GameCanvas canvas = (GameCanvas) Emulator.waitFor(GameCanvas.class);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // The canvas can be current before its listener is set, so the field is polled every 50 ms
        // until it is non-null or WAIT passes.
        while (screen == null && System.currentTimeMillis() < end) {
            screen = (RouteScreen) Emulator.field(canvas, "commandListener");
            Thread.sleep(50);
        }
        image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    /** Presses the command and waits until the screen it was on is gone. */
    static void pressAndWait(int labelId) throws Exception {
        javax.microedition.lcdui.Displayable d = Emulator.current();
        Emulator.press(labelId);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // Does not fail on timeout: after Emulator.WAIT it returns with the screen unchanged and
        // leaves the check to the caller.
        while (Emulator.current() == d && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** Paints the canvas until the map is drawn with a centre other than the one given. */
    static Bounds paintNew(Bounds old) throws Exception {
        MapView view = (MapView) Emulator.field(screen, "mapView");
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (true) {
            // Each pass paints the whole display into image; the viewport counts as new once it is
            // non-null and, if old is given, its centre latitude or longitude differs exactly from
            // old's.
            Emulator.display().paint(image.getGraphics());
            Bounds b = view.getViewport();
            if (b != null && (old == null || b.getCenterLat() != old.getCenterLat()
                    || b.getCenterLon() != old.getCenterLon())) {
                return b;
            }
            // Fails with "map not drawn" once WAIT has passed without a new viewport, otherwise
            // retries after 100 ms.
            assertTrue("map not drawn", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void a_showsTheRouteOnTheMapAndTheStreet() throws Exception {
        Fix[] points = (Fix[]) Emulator.field(screen, "points");
        assertTrue(points.length > 2);
        Fix last = points[points.length - 1];
        assertEquals(13.4620, last.getLon(), 0.002);
        assertEquals(52.5402, last.getLat(), 0.002);
        Bounds b = paintNew(null);
        Fix mid = points[points.length / 2];
        double[] xy = new double[2];
        // The middle route point is mapped to screen pixels through the drawn viewport; that pixel
        // must have the first route colour, and masking with 0xFFFFFF compares RGB only, ignoring
        // alpha.
        b.toScreen(mid, xy);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, (int) xy[0], (int) xy[1], 1, 1);
        assertEquals(GradientSpec.ROUTE_COLORS[0] & 0xFFFFFF, rgb[0] & 0xFFFFFF);

        InfoBar bar = (InfoBar) Emulator.field(screen, "infoBar");
        long end = System.currentTimeMillis() + Emulator.WAIT;
        String street = "";
        // The info bar's title field is polled because the position may lie on either street of
        // the track when the test runs.
        while (!street.equals("Main Street") && !street.equals("Mill Lane")
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            street = (String) Emulator.field(bar, "title");
        }
        // the track runs east along Main Street, then north up Mill Lane
        assertTrue(street, street.equals("Main Street") || street.equals("Mill Lane"));
    }

    @Test
    public void b_theShortcutMenuRunsTheChosenAction() throws Exception {
        ZoomState zoom = (ZoomState) Emulator.field(screen, "zoomState");
        float km = zoom.getKm();
        Emulator.key(-6);
        List menu = (List) Emulator.waitForTitle(247);
        // the screen's preferred actions first, then its own items, then the keys by name
        String[] entries = new String[menu.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = menu.getString(i);
        }
        assertEquals("3 - " + Resources.getString(244), entries[0]);
        assertEquals("1 - " + Resources.getString(240), entries[1]);
        // Entries 2 to 4 are compared as a set, so their order among themselves is free; entries 5
        // onwards must come in the listed order.
        java.util.Set own = new java.util.HashSet(java.util.Arrays.asList(entries).subList(2, 5));
        assertEquals(new java.util.HashSet(java.util.Arrays.asList(Resources.getString(256),
                Resources.getString(522), Resources.getString(245))), own);
        assertEquals(java.util.Arrays.asList("* - " + Resources.getString(342),
                "6 - " + Resources.getString(242), "OK - " + Resources.getString(256)),
                java.util.Arrays.asList(entries).subList(5, entries.length));
        Emulator.chooseLike("1 - " + Resources.getString(240));
        Emulator.waitFor(GameCanvas.class);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // The zoom is read before the menu opens; getKm() is polled until it changes, then must be
        // larger than before.
        while (zoom.getKm() == km && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(zoom.getKm() > km);
    }

    @Test
    public void b_theShortcutMenuOpensTheOptionsAndComesBack() throws Exception {
        Emulator.key(-6);
        Emulator.waitForTitle(247);
        Emulator.chooseLike(522);
        Emulator.waitForTitle(522);
        Emulator.press(Resources.getString(243));
        Emulator.waitFor(GameCanvas.class);
    }

    @Test
    public void c_arrowKeysPanTheMap() throws Exception {
        // the first arrow key ends following the GPS position; then the map stands still
        Emulator.key(-3);
        Bounds before = paintNew(null);
        long still = System.currentTimeMillis();
        long end = still + Emulator.WAIT;
        // The map may still be settling after the key, so it is repainted every 100 ms and any
        // change of centre restarts the 1.5 s window; the test fails if no such quiet spell comes
        // within WAIT.
        while (System.currentTimeMillis() - still < 1500) {
            assertTrue("map keeps moving", System.currentTimeMillis() < end);
            Thread.sleep(100);
            Emulator.display().paint(image.getGraphics());
            Bounds b = ((MapView) Emulator.field(screen, "mapView")).getViewport();
            if (b.getCenterLat() != before.getCenterLat() || b.getCenterLon() != before.getCenterLon()) {
                still = System.currentTimeMillis();
            }
            before = b;
        }
        Emulator.key(-4);
        // after is compared with the settled viewport, so only this key's pan is measured;
        // longitude must grow and latitude stay within 1e-6.
        Bounds after = paintNew(before);
        // right shows what lies further east; the latitude stays
        assertTrue(after.getCenterLon() > before.getCenterLon());
        assertEquals(before.getCenterLat(), after.getCenterLat(), 1e-6);
        Emulator.key(-1);
        // Each new viewport is compared with the one before, so this key must raise only the
        // latitude.
        Bounds up = paintNew(after);
        assertTrue(up.getCenterLat() > after.getCenterLat());
        assertEquals(after.getCenterLon(), up.getCenterLon(), 1e-6);
    }

    @Test
    public void d_backLeavesTheRouteScreen() throws Exception {
        // back first closes the zoom and the paused route, one press each, then leaves
        for (int i = 0; i < 3 && Emulator.current() instanceof GameCanvas; i++) {
            Emulator.key(-7);
            Thread.sleep(500);
        }
        Emulator.waitForTitle(304);
    }

    @Test
    public void e_theMapMenuShowsTheMapAtTheUsersPosition() throws Exception {
        Emulator.press(Resources.getString(243));
        Emulator.waitFor(GridMenu.class);
        Emulator.key(Canvas.KEY_NUM3);
        // with a trip planned the map menu offers the route's items too
        assertEquals(5, ((List) Emulator.waitForTitle(11)).size());
        Emulator.choose(610);
        Emulator.waitFor(GameCanvas.class);
        // screen is cleared so the loop waits for the listener of the newly shown canvas; unlike
        // planRoute, this loop does not sleep between reads.
        screen = null;
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (screen == null && System.currentTimeMillis() < end) {
            screen = (RouteScreen) Emulator.field(Emulator.current(), "commandListener");
        }
        Bounds b = paintNew(null);
        Fix here = new Fix();
        // getCurrentPosition fills here and must return true; the map must then be centred on it
        // within 0.001 degrees.
        assertTrue(App.getInstance().getLocationProvider().getCurrentPosition(here));
        assertEquals(here.getLon(), b.getCenterLon(), 0.001);
        assertEquals(here.getLat(), b.getCenterLat(), 0.001);
        Emulator.key(-7);
        Emulator.waitForTitle(11);
    }

    @Test
    public void f_navigatesToAPlaceFoundOnTheMap() throws Exception {
        Emulator.choose(639);
        Emulator.chooseLike(431);
        Emulator.type(Resources.getString(432), "Old Mill");
        pressAndWait(810);
        Emulator.chooseLike("Old Mill");
        Emulator.waitForTitle("Old Mill");
        pressAndWait(811);
        Emulator.waitFor(GameCanvas.class);
        Emulator.key(-5);
        Emulator.chooseLike(318);
        Emulator.waitForTitle(675);
        pressAndWait(810);
        Emulator.waitForTitle(675);
        pressAndWait(810);
        Emulator.waitFor(GameCanvas.class);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        Fix[] points = null;
        // Polls until the current screen's listener exists and its points field is non-null, or
        // WAIT passes.
        while (points == null && System.currentTimeMillis() < end) {
            Object l = Emulator.field(Emulator.current(), "commandListener");
            points = l == null ? null : (Fix[]) Emulator.field(l, "points");
            Thread.sleep(50);
        }
        // The new route ends within 0.002 of 13.4420, 52.4690, the longitude RoutePlanningTest
        // also expects for the Old Mill stop.
        assertEquals(13.4420, points[points.length - 1].getLon(), 0.002);
        assertEquals(52.4690, points[points.length - 1].getLat(), 0.002);
    }
}
