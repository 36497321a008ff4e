package unnamed;

import org.junit.Test;

public class GpsExploreTest {
    static String f(Object o) { Fix x = (Fix) o; return x.getLat() + "," + x.getLon(); }
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.dir", "/tmp/i8/sd" + System.nanoTime());
        Emulator.startGps("stubs/standin/track.txt", 300);
        Emulator.startToMenu();
        Emulator.key(49);
        Emulator.choose(178);
        for (int i = 0; i < 12; i++) {
            Thread.sleep(1000);
            Object sc = Emulator.current();
            RouteScreen rs = (RouteScreen) Emulator.field(sc, "commandListener");
            System.out.println("C " + i + " pos " + f(Emulator.field(rs, "position")) + " has " + Emulator.field(rs, "hasPosition") + " pt " + f(rs.routeState.point) + " paused " + rs.paused + " " + Emulator.field(rs, "street"));
        }
        standin.GpsFeeder.stop();
        Thread.sleep(1000);
        Object sc = Emulator.current();
        RouteScreen rs = (RouteScreen) Emulator.field(sc, "commandListener");
        System.out.println("D has " + Emulator.field(rs, "hasPosition") + " " + rs.getStatusText());
        Emulator.key(-7);
        Thread.sleep(1000);
        System.out.println("E " + Emulator.describe());
        Emulator.key(-6);
        Thread.sleep(1000);
        System.out.println("E " + Emulator.describe());
        Emulator.choose(318);
        Thread.sleep(1000);
        System.out.println("F " + Emulator.describe());
        Thread.sleep(3000);
        System.out.println("G " + Emulator.describe() + ((javax.microedition.lcdui.Alert) Emulator.current()).getString());
        Emulator.press("OK");
        Emulator.startGps("stubs/standin/track.txt", 100);
        Thread.sleep(5000);
        System.out.println("H " + Emulator.describe());
        Emulator.choose(318);
        Thread.sleep(1000);
        System.out.println("I " + Emulator.describe());
        Emulator.choose("More");
        Thread.sleep(1000);
        System.out.println("J " + Emulator.describe());
        Emulator.choose(430);
        Thread.sleep(1000);
        System.out.println("K " + Emulator.describe());
    }
}
