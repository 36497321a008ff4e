/*
 * Exits the app through its exit command, waits up to five seconds for the SMS service to go
 * inactive, then puts one message in the phone's inbox and checks that it is still there
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Once the user exits, the app stops taking messages from the phone.
 */
public class SmsListenerExitTest {
    @Test
    public void afterExitNoMessageIsTaken() throws Exception {
        File dir = Files.createTempDirectory("sms").toFile();
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startToMenu();
        Emulator.press(Resources.getString(131).trim());
        long end = System.currentTimeMillis() + 5000;
        while (App.getInstance().getSmsService().isActive() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ReceivedPlaceTest.receive(dir, "1", "+15550001", ReceivedPlaceTest.link("First", "A", 52.2, 21.0));
        // The 1500 ms pause gives any listener still running time to take the message before the
        // inbox is counted.
        Thread.sleep(1500);
        assertEquals(1, new File(dir, "sms/in").list().length);
    }
}
