package unnamed;

import org.junit.Test;
import java.io.*;
import java.nio.file.*;

public class MapMenuScratchTest {
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("i7").toString());
        Emulator.startServer(); Emulator.startGps("stubs/standin/track.txt", 1000);
        Emulator.startToMenu();
        Path cmd = Paths.get("/tmp/i7cmd");
        PrintStream log = new PrintStream(new FileOutputStream("/tmp/i7log", true), true);
        long end = System.currentTimeMillis() + 1800000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(300);
            if (!Files.exists(cmd)) continue;
            String s = new String(Files.readAllBytes(cmd)).trim();
            Files.delete(cmd);
            try {
                if (s.equals("quit")) return;
                String[] p = s.split(" ", 2);
                if (p[0].equals("choose")) Emulator.choose(p[1]);
                else if (p[0].equals("press")) Emulator.press(p[1]);
                else if (p[0].equals("key")) Emulator.key(Integer.parseInt(p[1]));
                else if (p[0].equals("type")) { String[] q = p[1].split("=", 2); Emulator.type(q[0], q[1]); }
                else if (p[0].equals("shot")) {
                    int W = Emulator.current().getWidth(), H = Emulator.current().getHeight();
                    javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(W, H);
                    Emulator.display().paint(img.getGraphics());
                    java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(W, H, 1);
                    int[] rgb = new int[W*H]; img.getRGB(rgb, 0, W, 0, 0, W, H);
                    bi.setRGB(0,0,W,H,rgb,0,W);
                    javax.imageio.ImageIO.write(bi, "png", new File(p[1]));
                }
                Thread.sleep(1500);
                log.println("> " + s + "\n" + Emulator.describe());
            } catch (Throwable t) { log.println("> " + s + " ERR " + t); }
        }
    }
}
