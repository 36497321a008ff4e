/*
 * Drives the emulator from the menu to the update check and asserts that the alert shows the text
 * the local server sends. It then presses the alert's command and asserts that the last emulator
 * message ends with the update descriptor's URL. The listener registered first keeps the last
 * space-separated word of every message text for that final assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class UpdateCheckTest {
    /**
     * The message listener writes this field and the test method reads it, so it is volatile to
     * make each write visible to the test.
     */
    private volatile String request;

    @Test
    public void theUpdateCheckShowsTheServersTextAndOpensTheDownload() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                request = text.substring(text.lastIndexOf(' ') + 1);
            }
        });
        Emulator.startServer();
        Emulator.startToMenu();
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(524);
        Emulator.waitForTitle(524);
        assertEquals("Version 5.1.0 is available (you have 5.0.6). Routes through the whole sample area"
                + " and faster address search.", Emulator.alertText());
        AccountMenuTest.press(811);
        Emulator.waitForTitle(351);
        assertEquals("http://127.0.0.1:8760/update.jad", request);
    }
}
