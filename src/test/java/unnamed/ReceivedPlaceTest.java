package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * A place that arrives by SMS is announced, listed under Received messages with the sender's
 * phone-book name, and shown on the map; a message with a bad link is ignored.
 */
public class ReceivedPlaceTest {
    @Test
    public void aReceivedPlaceIsListedAndShownOnTheMap() throws Exception {
        File dir = Files.createTempDirectory("sms").toFile();
        System.setProperty("standin.dir", dir.getPath());
        new File(dir, "pim").mkdirs();
        // The phone book holds the number with spaces, "+1 555 0001", while the message comes from
        // "+15550001"; the expected name in alert and list shows the two are matched.
        Files.write(new File(dir, "pim/contacts.txt").toPath(), "Anna Smith;+1 555 0001\n".getBytes());
        Emulator.startServer();
        Emulator.startToMenu();

        // This payload is not one link() produces; the alert awaited next must still name First,
        // and the list below holds only two entries.
        receive(dir, "1", "+15550009", "Open this link: http://o.links.example/?m=bm90IGEgcGxhY2U=");
        receive(dir, "2", "+15550001", link("First", "Station", 52.25, 21.0));
        Alert alert = (Alert) Emulator.waitForTitle(275);
        assertEquals(Resources.getString(272) + " First " + Resources.getString(274) + " Anna Smith",
                alert.getString());
        assertEquals(4, Emulator.commands(alert).size());
        Emulator.press(317);
        Emulator.waitFor(GridMenu.class);

        receive(dir, "3", "+15550002", link("Second", "Park", 52.2, 21.1));
        Emulator.waitForTitle(275);
        Emulator.press(291);
        List list = (List) Emulator.waitFor(List.class);
        assertEquals(2, list.size());
        // The newest message comes first, and the sender missing from the phone book shows as its
        // number.
        assertEquals("+15550002; Second", list.getString(0));
        assertEquals("Anna Smith; First", list.getString(1));

        Emulator.choose("Anna Smith; First");
        Form entry = (Form) Emulator.waitForTitle(272);
        String text = ((StringItem) entry.get(0)).getText();
        assertTrue(text, text.startsWith(Resources.getString(286) + "Anna Smith\n"
                + Resources.getString(276) + "First\n" + Resources.getString(281)));
        Emulator.press(758);
        Emulator.waitFor(List.class);
        Emulator.choose(640);
        Emulator.waitFor(GameCanvas.class);
        // The map opened from the entry is centred on the place from the first link, 52.25, 21.0,
        // within 1e-4.
        Fix centre = App.getInstance().getRouteSettings().getCenter();
        assertEquals(52.25, centre.getLat(), 1e-4);
        assertEquals(21.0, centre.getLon(), 1e-4);
    }

    /** A link as the app writes it, to a place with this name and position. */
    static String link(String text, String name, double lat, double lon) {
        Contact place = new Contact();
        place.setName(name);
        Fix p = new Fix();
        p.setLat(lat);
        p.setLon(lon);
        place.setPosition(p);
        return "Open this link: http://o.links.example/?m=" + MessageCodec.encode(text, place, false);
    }

    /** Drops a message into the SMS stand-in's inbox. */
    static void receive(File dir, String file, String from, String text) throws Exception {
        File in = new File(dir, "sms/in");
        in.mkdirs();
        File tmp = new File(dir, file + ".tmp");
        Files.write(tmp.toPath(), ("sms://" + from + ":6844\n" + text).getBytes("UTF-8"));
        // Writing a .tmp file outside sms/in and then renaming it makes a whole .txt file appear
        // in the inbox at once; the assert fails the test if the rename does not succeed.
        assertTrue(tmp.renameTo(new File(in, file + ".txt")));
    }
}
