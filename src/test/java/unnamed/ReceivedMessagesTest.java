/*
 * Drives the emulated MIDlet through two incoming SMS place links, then replies to the first,
 * calls its sender, deletes it and clears the rest. A Message listener records each URL the MIDlet
 * asks the device to open in a shared Vector, which request(n) polls. The assertions check that
 * order, the list that remains and the emptied SMS registry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Received messages: reply to the sender, call the sender, delete one message, clear them all.
 */
public class ReceivedMessagesTest {
    /**
     * Written from the listener's thread and read by request(); Vector's synchronized methods let
     * both threads share it.
     */
    private final Vector requests = new Vector();

    @Test
    public void aReceivedMessageIsAnsweredDeletedAndCleared() throws Exception {
        File dir = Files.createTempDirectory("sms").toFile();
        System.setProperty("standin.dir", dir.getPath());
        new File(dir, "pim").mkdirs();
        // Only the first sender, +15550001, is in the phone book, so its entry reads "Anna Smith;
        // First" and the second sender stays a bare number.
        Files.write(new File(dir, "pim/contacts.txt").toPath(), "Anna Smith;+15550001\n".getBytes());
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Keeps the text after the last space, e.g. a message ending in " sms:+15550001"
                // records "sms:+15550001".
                requests.addElement(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        Emulator.startToMenu();
        ReceivedPlaceTest.receive(dir, "1", "+15550001", ReceivedPlaceTest.link("First", "A", 52.2, 21.0));
        Emulator.waitForTitle(275);
        Emulator.press(317);
        Emulator.waitFor(GridMenu.class);
        ReceivedPlaceTest.receive(dir, "2", "+15550002", ReceivedPlaceTest.link("Second", "B", 52.3, 21.0));
        Emulator.waitForTitle(275);
        Emulator.press(291);

        Emulator.choose("Anna Smith; First");
        Emulator.waitForTitle(272);
        Emulator.press(284);
        assertEquals("sms:+15550001", request(1));
        Emulator.waitForTitle(272);
        Emulator.press(196);
        assertEquals("tel:+15550001", request(2));
        Emulator.waitForTitle(272);
        Emulator.press(752);
        Emulator.waitForTitle(56);
        Emulator.press(811);
        // Confirming the delete returns to the received list with only the second message left.
        List list = (List) Emulator.waitForTitle(275);
        assertEquals("+15550002; Second", list.getString(0));
        assertEquals(1, list.size());

        Emulator.press(763);
        Emulator.waitForTitle(56);
        Emulator.press(811);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // Polls every 50 ms until the current screen is an untitled Alert or Emulator.WAIT has
        // passed; if none came, the cast or the assertion below fails.
        while (!(Emulator.current() instanceof Alert && Emulator.current().getTitle() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(Resources.getString(331), ((Alert) Emulator.current()).getString());
        assertEquals(0, App.getInstance().getSmsService().getRegistry().size());
    }

    /** The URL of the n-th request the MIDlet made to the device. */
    private String request(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (requests.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // n is 1-based; if fewer than n URLs arrived before the deadline, elementAt throws instead
        // of returning null.
        return (String) requests.elementAt(n - 1);
    }
}
