package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UpdateCheckTest {
    @Test
    public void theUpdateCheckShowsTheServersText() throws Exception {
        Emulator.startServer();
        Emulator.startToMenu();
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        Emulator.choose(351);
        Emulator.choose(524);
        Emulator.waitForTitle(524);
        assertEquals("Version 5.1.0 is available (you have 5.0.6). Routes through the whole sample area"
                + " and faster address search.", Emulator.alertText());
        Emulator.press(812);
        Emulator.waitForTitle(351);
    }
}
