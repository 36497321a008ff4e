/*
 * Runs in name order in one emulator session, with a local server and a new temporary standin.dir
 * that also collects sent SMS files. paintedMap paints the display into an image until the
 * canvas's mapView has a viewport. pixel reads the colour at a longitude and latitude through that
 * viewport, so a test can check where the map is centred and whether roads have been drawn. Tests
 * b to d open the place menu on the map that test a left on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
 * The map menu (start tile 11): a place found in the stand-in's data is shown on the map, then
 * from the map its place menu saves it, sends it by SMS and adds it to the route.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapMenuTest {
    /**
     * Kept so that test c can look for sent messages under sms/out.
     */
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("mapmenu").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startServer();
        Emulator.startToMenu();
    }

    /** The map on the canvas once it has been drawn, painted into an image. */
    static MapView paintedMap(Image image) throws Exception {
        Emulator.waitFor(GameCanvas.class);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (true) {
            // Repaints every 100 ms until the mapView field is set and has a viewport, and fails
            // once Emulator.WAIT has passed.
            Emulator.display().paint(image.getGraphics());
            MapView view = (MapView) Emulator.field(Emulator.current(), "mapView");
            if (view != null && view.getViewport() != null) {
                return view;
            }
            assertTrue("no map drawn", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static int pixel(Image image, Bounds b, double lon, double lat) {
        double[] xy = new double[2];
        // Bounds.toScreen turns the coordinates into pixel x and y, which are then truncated to
        // int.
        b.toScreen(lon, lat, xy);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, (int) xy[0], (int) xy[1], 1, 1);
        // Alpha is masked off, so only the RGB colour is compared.
        return rgb[0] & 0xFFFFFF;
    }

    static void showPlaceMenu() throws InterruptedException {
        Emulator.waitFor(GameCanvas.class);
        Emulator.key(-5);
    }

    @Test
    public void a_findsAPlaceAndShowsItOnTheMap() throws Exception {
        Emulator.key(Canvas.KEY_NUM3);
        Emulator.waitForTitle(11);
        Emulator.choose(639);
        Emulator.chooseLike(431);
        Emulator.type(Resources.getString(432), "Town Hall");
        Emulator.press(810);
        Emulator.chooseLike("Town Hall Elmford");
        Emulator.waitForTitle("Town Hall");
        Emulator.press(811);
        Image image = Image.createImage(Emulator.current().getWidth(), Emulator.current().getHeight());
        Bounds b = paintedMap(image).getViewport();
        // the map is centred on the town hall (13.4010, 52.5202), with Main Street drawn below it
        assertEquals(13.4010, b.getCenterLon(), 0.0005);
        assertEquals(52.5202, b.getCenterLat(), 0.0005);
        // the roads come with the map data, which may arrive after the first drawing
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // Equal colours on Main Street and at a spot away from it mean no road has been drawn yet,
        // so the image is repainted until they differ.
        while (pixel(image, b, 13.4010, 52.5200) == pixel(image, b, 13.4030, 52.5180)) {
            assertTrue("no road at Main Street", System.currentTimeMillis() < end);
            Thread.sleep(100);
            Emulator.display().paint(image.getGraphics());
        }
    }

    @Test
    public void b_savesThePlaceAsAFavourite() throws Exception {
        showPlaceMenu();
        Emulator.chooseLike(717);
        Emulator.type(Resources.getString(716), "Hall");
        Emulator.press(810);
        // The confirmation alert shows the resource 727 text, after which the label Hall is taken
        // in the route store.
        assertEquals(Resources.getString(727), Emulator.alertText());
        Emulator.press(810);
        assertFalse(App.getInstance().getMainController().getRouteStore().isLabelFree("Hall"));
    }

    @Test
    public void c_sendsThePlaceBySms() throws Exception {
        showPlaceMenu();
        Emulator.chooseLike(270);
        Emulator.type(Resources.getString(198), "5550100");
        Emulator.press(285);
        Emulator.waitForTitle(9);
        Emulator.press(810);
        Emulator.alertText();
        // Each sent SMS becomes a file under sms/out of standin.dir, and this must be the only
        // one.
        File[] sent = new File(dir, "sms/out").listFiles();
        assertNotNull(sent);
        assertEquals(1, sent.length);
        String text = new String(java.nio.file.Files.readAllBytes(sent[0].toPath()), "UTF-8");
        // The file text starts with the sms URL of the typed number.
        assertTrue(text, text.startsWith("sms://5550100"));
        Emulator.press(810);
    }

    @Test
    public void d_addsThePlaceToTheRoute() throws Exception {
        showPlaceMenu();
        Emulator.chooseLike(351);
        Emulator.chooseLike(750);
        Emulator.chooseLike(754);
        // The same confirmation text as when saving; the route's destination then lies at the town
        // hall's longitude.
        assertEquals(Resources.getString(727), Emulator.alertText());
        Route route = App.getInstance().getMainController().getRouteStore().getRoute();
        assertFalse(route.isEmpty());
        assertEquals(13.4010, route.getDestination().getPosition().getLon(), 0.0005);
    }

    @Test
    public void e_browsesTheMap() throws Exception {
        // Dismisses the alert left by test d before leaving the map.
        Emulator.press(810);
        Emulator.waitFor(GameCanvas.class);
        Emulator.key(-7);
        Emulator.waitForTitle(11);
        Emulator.choose(635);
        Image image = Image.createImage(Emulator.current().getWidth(), Emulator.current().getHeight());
        // Browsing opens a map with a viewport without any search first.
        assertNotNull(paintedMap(image).getViewport());
        Emulator.key(-7);
        Emulator.waitForTitle(11);
    }

    @Test
    public void f_theMapTileFindsAPlaceAndShowsIt() throws Exception {
        Emulator.press(Resources.getString(243));
        Emulator.waitFor(GridMenu.class);
        // Key 7 on the start grid opens the search screen (title 639) directly, without going
        // through the map menu.
        Emulator.key(Canvas.KEY_NUM7);
        Emulator.waitForTitle(639);
        Emulator.chooseLike(431);
        Emulator.type(Resources.getString(432), "Old Mill");
        Emulator.press(810);
        Emulator.chooseLike("Old Mill");
        Emulator.waitForTitle("Old Mill");
        Emulator.press(811);
        Image image = Image.createImage(Emulator.current().getWidth(), Emulator.current().getHeight());
        Bounds b = paintedMap(image).getViewport();
        assertEquals(13.4420, b.getCenterLon(), 0.0005);
        assertEquals(52.4690, b.getCenterLat(), 0.0005);
        // back from the map opens the map menu
        Emulator.key(-7);
        Emulator.waitForTitle(11);
    }
}
