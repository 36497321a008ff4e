package unnamed;

import org.junit.Test;

public class PickExploreTest {
    static void alert() {
        if (Emulator.current() instanceof javax.microedition.lcdui.Alert) System.out.println("ALERT " + ((javax.microedition.lcdui.Alert) Emulator.current()).getString());
        if (Emulator.current() instanceof javax.microedition.lcdui.Form) {
            javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) Emulator.current();
            for (int i = 0; i < f.size(); i++) System.out.println("  ITEM " + f.get(i).getClass().getName() + " " + f.get(i).getLabel() + " " + (f.get(i) instanceof javax.microedition.lcdui.StringItem ? ((javax.microedition.lcdui.StringItem) f.get(i)).getText() : ""));
        }
    }
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.dir", "/tmp/i5/sd" + System.nanoTime());
        int port = standin.NavigationServer.start(0, new java.io.File("stubs/navdata"));
        java.io.File t = java.io.File.createTempFile("track", ".txt");
        java.nio.file.Files.write(t.toPath(), "52.520000 13.400000\n".getBytes());
        int gps = standin.GpsFeeder.start(0, t.getPath(), 300);
        Emulator.start();
        Emulator.waitFor(GridMenu.class);
        java.lang.reflect.Field f = App.class.getDeclaredField("props");
        f.setAccessible(true);
        java.util.Hashtable h = (java.util.Hashtable) f.get(App.getInstance());
        h.put("server.port", "" + port);
        h.put("gps.url", "socket://127.0.0.1:" + gps);
        for (int i = 0; i < 100 && !App.getInstance().getLocationProvider().getCurrentPosition(new Fix()); i++) Thread.sleep(100);
        Emulator.key(49);
        Thread.sleep(1000);
        java.util.List<String> steps = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/tmp/i5/steps.txt"));
        for (String s : steps) {
            System.out.println("STEP " + s);
            if (s.startsWith("choose:")) Emulator.choose(s.substring(7));
            else if (s.startsWith("press:")) Emulator.press(s.substring(6));
            else if (s.startsWith("type:")) Emulator.type(s.substring(5, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
            else if (s.startsWith("first")) Emulator.choose(((javax.microedition.lcdui.List) Emulator.current()).getString(0));
            else if (s.startsWith("cache")) System.out.println("CACHE " + App.getInstance().getMainController().getPointCache().filterForUse(null).length);
            Thread.sleep(1500);
            System.out.println("  => " + Emulator.describe()); alert();
        }
    }
}
