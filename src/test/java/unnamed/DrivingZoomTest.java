package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * On the last road of a route, an open one, the route screen zooms out by itself to 20 km; the
 * roads of the area are drawn at that scale too.
 */
public class DrivingZoomTest {
    @Test
    public void theRoadsAreDrawnAtTheAutomaticZoomOfAnOpenRoad() throws Exception {
        File dir = Files.createTempDirectory("zoom").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startGps("stubs/standin/track.txt", 1000);
        RoutePlanningTest.startAndOpenNavigateTo();
        RoutePlanningTest.search("Inn", "Elm Tree Inn");
        RouteScreen screen = RoutePlanningTest.acceptTripOptions();
        // from the turn up Mill Lane, the route's last road, at 45 km/h (12.5 m a second)
        File track = new File(dir, "mill.txt");
        Files.write(track.toPath(), ("52.52000 13.4074\n52.52011 13.4074\n52.52022 13.4074\n"
                + "52.52034 13.4074\n52.52045 13.4074\n").getBytes());
        Emulator.startGps(track.getPath(), 1000);
        ZoomState zoom = (ZoomState) Emulator.field(screen, "zoomState");
        Emulator.waitFor(() -> zoom.getKm() == 20);
        MapView view = (MapView) Emulator.field(screen, "mapView");
        Fix b1 = new Fix();
        b1.setLon(13.4400);
        b1.setLat(52.5300);
        double[] xy = new double[2];
        int[] rgb = new int[2];
        Emulator.waitFor(() -> {
            Image image = (Image) Emulator.field(view, "mapImage");
            Bounds b = (Bounds) Emulator.field(view, "pendingViewport");
            if (image == null || b == null || b.getTop() - b.getBottom() < 0.15) {
                return false;
            }
            b.toScreen(b1, xy);
            image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
            image.getRGB(rgb, 1, 1, (int) xy[0], (int) xy[1], 1, 1);
            // road B1 is drawn over the background
            return rgb[1] != rgb[0];
        });
    }
}
