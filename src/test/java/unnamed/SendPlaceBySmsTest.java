package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Tools, Messages, Send location by SMS: a place picked on the map goes to the SMS outbox as a
 * link; the cost question comes only until "don't ask again" is ticked; a failed send is reported.
 */
public class SendPlaceBySmsTest {
    private File outbox;

    @Test
    public void aPlaceSentBySmsArrivesInTheOutboxWithItsLink() throws Exception {
        File dir = Files.createTempDirectory("sms").toFile();
        System.setProperty("standin.dir", dir.getPath());
        outbox = new File(dir, "sms/out");
        new File(dir, "pim").mkdirs();
        Files.write(new File(dir, "pim/contacts.txt").toPath(), "Anna Smith;+15550002\n".getBytes());
        Emulator.startServer();
        Emulator.startToMenu();
        Emulator.key('9');
        Emulator.waitForTitle(487);
        Emulator.choose(275);

        fillForm("12#4");
        assertEquals(Resources.getString(197), alertText());
        Emulator.press("OK");
        Emulator.waitFor(Form.class);
        Emulator.type(Resources.getString(198), "+1 555 0001");
        Emulator.press(285);
        // Cancelling the cost question sends nothing; it is asked again until ticked.
        Emulator.waitForTitle(9);
        Emulator.press(317);
        fillForm("+1 555 0001");
        Form cost = (Form) Emulator.waitForTitle(9);
        ((ChoiceGroup) cost.get(0)).setSelectedIndex(0, true);
        Emulator.press(810);
        assertEquals(Resources.getString(296), alertText());
        Emulator.press("OK");

        String[] sent = sent(1);
        assertEquals("sms://+1 555 0001:6844", sent[0]);
        int link = sent[1].indexOf("http://o.links.example/?m=");
        assertTrue(sent[1], sent[1].startsWith(Resources.getString(295)) && link > 0);
        Object[] message = MessageCodec.decode(sent[1].substring(sent[1].indexOf("?m=") + 3));
        assertEquals("Meet here", message[0]);
        Contact place = (Contact) message[1];
        assertEquals(Resources.getString(433), place.getName());
        assertEquals(52.23, place.getPosition().getLat(), 1e-4);
        assertEquals(21.01, place.getPosition().getLon(), 1e-4);

        // Ticked once: the next message goes without the cost question. Its number is picked
        // from the phone book.
        fillForm(null);
        assertEquals(Resources.getString(296), alertText());
        Emulator.press("OK");
        assertEquals("sms://+15550002:6844", sent(2)[0]);

        // An outbox that cannot be written fails the send with message 358.
        File moved = new File(dir, "sent");
        assertTrue(outbox.renameTo(moved) && outbox.createNewFile());
        fillForm("+15550003");
        assertEquals(Resources.getString(358), alertText());
    }

    /** Picks the place on the map, types the number (null: picks it) and the text, presses Send. */
    private void fillForm(String number) throws Exception {
        Emulator.waitForTitle(275);
        Emulator.choose(287);
        Emulator.waitForTitle(271);
        // The map opens where the user left it.
        Fix centre = new Fix();
        centre.setLat(52.23);
        centre.setLon(21.01);
        RouteSettings map = App.getInstance().getRouteSettings();
        map.setCenter(centre, map.getZoom());
        Emulator.choose(433);
        Emulator.waitFor(GameCanvas.class);
        Emulator.key(-5);
        Emulator.waitFor(Form.class);
        if (number == null) {
            Emulator.press(362);
            Emulator.waitForTitle(362);
            Emulator.choose("Anna Smith: +15550002");
            Emulator.waitFor(Form.class);
        } else {
            Emulator.type(Resources.getString(198), number);
        }
        Emulator.type(Resources.getString(276), "Meet here");
        Emulator.press(285);
    }

    private static String alertText() throws InterruptedException {
        return ((Alert) Emulator.waitFor(Alert.class)).getString();
    }

    /** The address line and the text of the newest of count sent messages. */
    private String[] sent(int count) throws Exception {
        File[] files = outbox.listFiles();
        assertEquals(count, files.length);
        Arrays.sort(files);
        String s = new String(Files.readAllBytes(files[count - 1].toPath()), "UTF-8");
        int nl = s.indexOf('\n');
        return new String[] {s.substring(0, nl), s.substring(nl + 1)};
    }
}
