package unnamed;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class VoiceRouteTest {
    @Test
    public void explore() throws Exception {
        File dir = Files.createTempDirectory("i10").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startServer();
        Emulator.startGps("stubs/standin/track.txt", 300);
        Emulator.startToMenu();
        Emulator.key(49);
        Emulator.choose(318);
        Thread.sleep(1000);
        System.out.println("B " + Emulator.describe());
        Emulator.choose(431);
        Thread.sleep(1000);
        System.out.println("C " + Emulator.describe());
        Emulator.type(Resources.getString(432), "Inn");
        Emulator.press("OK");
        for (int i = 0; i < 40; i++) {
            Thread.sleep(1000);
            System.out.println("E" + i + " " + Emulator.describe());
            if (Emulator.current() instanceof javax.microedition.lcdui.List && i < 8) {
                javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) Emulator.current();
                Emulator.choose(l.getString(0));
            } else if (Emulator.current() instanceof javax.microedition.lcdui.Alert || Emulator.current() instanceof javax.microedition.lcdui.Form) {
                java.util.Vector c = Emulator.commands(Emulator.current());
                if (c.size() > 0 && i < 8) Emulator.press(((javax.microedition.lcdui.Command) c.elementAt(0)).getLabel());
            }
            File played = new File(dir, "media/played.txt");
            if (played.exists()) System.out.println(new String(Files.readAllBytes(played.toPath())));
            System.out.println("vol " + App.getInstance().getMainController().getConfigStore().getLong("sound.volume", -1) + " sp " + App.getInstance().getSoundPlayer());
        }
    }
}
