package unnamed;

import org.junit.Test;

public class OptExploreTest {
    static void show(String tag) throws Exception {
        Thread.sleep(1500);
        System.out.println(tag + " " + Emulator.describe());
        javax.microedition.lcdui.Displayable d = Emulator.current();
        if (d instanceof javax.microedition.lcdui.Form) {
            javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) d;
            for (int i = 0; i < f.size(); i++) {
                javax.microedition.lcdui.Item it = f.get(i);
                String s = "   " + it.getClass().getSimpleName() + " '" + it.getLabel() + "'";
                if (it instanceof javax.microedition.lcdui.ChoiceGroup) {
                    javax.microedition.lcdui.ChoiceGroup g = (javax.microedition.lcdui.ChoiceGroup) it;
                    for (int k = 0; k < g.size(); k++) s += " {" + g.getString(k) + (g.isSelected(k) ? "*" : "") + "}";
                }
                System.out.println(s);
            }
        }
        if (d instanceof javax.microedition.lcdui.Alert) System.out.println("   text " + ((javax.microedition.lcdui.Alert) d).getString());
    }
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.dir", "/tmp/i4/sd" + System.nanoTime());
        Emulator.startServer();
        Emulator.startToMenu();
        Emulator.key(57);
        Emulator.waitForTitle(487);
        Emulator.choose(522);
        Emulator.waitForTitle(522);
        Emulator.choose(523);
        show("S1");
        Emulator.press("OK");
        show("S2");
        Emulator.press(317);
        show("S3");
        Emulator.choose(518);
        show("M");
        Emulator.press(317);
        Emulator.waitForTitle(522);
        Emulator.choose(510);
        show("C");
        Emulator.press(317);
        Emulator.waitForTitle(522);
        Emulator.choose(374);
        show("374");
        Emulator.press(811);
        show("374b");
        Emulator.press("OK");
        show("374c");
    }
}
