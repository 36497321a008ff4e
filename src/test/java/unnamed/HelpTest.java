/*
 * Reads /res/info.bin itself, then opens the help screens of the emulated app and checks the
 * version alert and the article list against that file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * The start menu's Help soft key: the version in the device info and the help articles of
 * /res/info.bin, three lines each (title, text, detail).
 */
public class HelpTest {
    @Test
    public void helpShowsTheVersionAndTheArticlesFromInfoBin() throws Exception {
        // Read as UTF-8 with one list entry per line; each help article takes three consecutive
        // lines.
        BufferedReader r = new BufferedReader(new InputStreamReader(
                HelpTest.class.getResourceAsStream("/res/info.bin"), "UTF-8"));
        ArrayList<String> lines = new ArrayList<String>();
        for (String line; (line = r.readLine()) != null;) {
            lines.add(line);
        }
        Emulator.startToMenu();
        Emulator.press(Resources.getString(183).trim());
        Emulator.waitForTitle(183);
        Emulator.choose(185);
        Emulator.waitForTitle(185);
        Emulator.choose(188);
        String version = ((Alert) Emulator.waitFor(Alert.class)).getString();
        // The info alert text begins with the resource 189 text followed directly by the version
        // and a space.
        assertTrue(version, version.startsWith(Resources.getString(189) + "5.0.6 "));
        Emulator.press("OK");
        Emulator.waitForTitle(185);
        Emulator.press(298);

        Emulator.waitForTitle(183);
        Emulator.choose(199);
        List topics = (List) Emulator.waitForTitle(199);
        // Integer division, so a trailing group of fewer than three lines yields no topic.
        assertEquals(lines.size() / 3, topics.size());
        for (int i = 0; i < topics.size(); i++) {
            assertEquals(lines.get(3 * i), topics.getString(i));
        }
        Emulator.choose(lines.get(3));
        assertEquals(lines.get(4) + "\n\n" + lines.get(5), ((Alert) Emulator.waitFor(Alert.class)).getString());
    }
}
