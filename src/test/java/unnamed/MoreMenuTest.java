/*
 * Opens Tools, More and checks the about alert's text. It then records the addresses the app asks
 * the host to open, seen through the emulator's message listener, for the help call and the other
 * application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Tools, More: the about box, the help-centre call and the other application that the shipped
 * settings name.
 */
public class MoreMenuTest {
    /**
     * Written by the listener's thread and read by the test thread; Vector's methods are
     * synchronized.
     */
    private final Vector requests = new Vector();

    @Test
    public void moreShowsAboutCallsHelpAndOpensTheOtherApp() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Only the last space-separated word of each message is kept; for a text ending
                // "tel:+10000000000" that is the address itself.
                requests.addElement(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        Emulator.startToMenu();
        Emulator.key('9');
        Emulator.waitForTitle(487);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(168);
        assertEquals(Resources.getString(168) + "\n5.0.6\nMap data: sample area",
                ((Alert) Emulator.waitFor(Alert.class)).getString());
        Emulator.press("OK");
        Emulator.waitForTitle(351);
        Emulator.choose(196);
        assertEquals("tel:+10000000000", request(1));

        Emulator.waitForTitle(351);
        Emulator.choose(99);
        assertEquals("http://127.0.0.1:8760/companion.jad", request(2));
    }

    /**
     * Polls every 50 ms, up to Emulator.WAIT, for at least n recorded requests, then returns
     * request n, counting from 1.
     */
    private String request(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (requests.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return (String) requests.elementAt(n - 1);
    }
}
