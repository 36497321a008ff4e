package unnamed;

import org.junit.Test;

public class I6ExploreTest {
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.dir", "/tmp/i6/sd" + System.nanoTime());
        int port = standin.NavigationServer.start(0, new java.io.File("stubs/navdata"));
        try { standin.GpsFeeder.start(8761, "stubs/standin/track.txt", 1000); } catch (java.net.BindException e) { System.out.println("gps busy"); }
        Emulator.startToMenu();
        java.lang.reflect.Field f = App.class.getDeclaredField("props");
        f.setAccessible(true);
        ((java.util.Hashtable) f.get(App.getInstance())).put("server.port", "" + port);
        Emulator.key(49);
        Thread.sleep(1500);
        System.out.println("A " + Emulator.describe());
        Thread.sleep(3000);
        Emulator.choose(318);
        Thread.sleep(1500);
        System.out.println("B " + Emulator.describe() + al());
        Emulator.choose(431);
        Thread.sleep(1500);
        System.out.println("C " + Emulator.describe());
        Emulator.type(Resources.getString(432), "Inn");
        Emulator.press("OK");
        Thread.sleep(3000);
        System.out.println("D " + Emulator.describe());
        for (int i = 0; i < 8; i++) {
            java.util.Vector c = Emulator.commands(Emulator.current());
            if (Emulator.current() instanceof javax.microedition.lcdui.List) {
                Emulator.choose(((javax.microedition.lcdui.List) Emulator.current()).getString(0));
            } else if (c.size() > 0) {
                Emulator.press(((javax.microedition.lcdui.Command) c.elementAt(0)).getLabel());
            }
            Thread.sleep(2000);
            System.out.println("E" + i + " " + Emulator.describe() + al());
        }
    }
    static String al() {
        Object d = Emulator.current();
        return d instanceof javax.microedition.lcdui.Alert ? " ALERT " + ((javax.microedition.lcdui.Alert) d).getString() : "";
    }
}
