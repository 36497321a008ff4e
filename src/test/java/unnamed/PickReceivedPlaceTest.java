package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** Navigate to, Received places: a place that came by SMS is listed and handed back. */
public class PickReceivedPlaceTest {
    @Test
    public void receivedPlaceIsHandedBack() throws Exception {
        File dir = PickSteps.openNavigateTo();
        ReceivedPlaceTest.receive(dir, "1", "+15550002", ReceivedPlaceTest.link("Meet here", "Station", 52.25, 21.0));
        Emulator.waitForTitle(275);
        Emulator.press(317);

        // The source menu is built when it opens, so it is opened again to list the new entry.
        Emulator.waitForTitle(318);
        Emulator.press("Back");
        Emulator.waitForTitle(304);
        Emulator.choose(318);
        Emulator.waitForTitle(318);
        Emulator.choose(282);
        Emulator.waitForTitle(282);
        Emulator.choose("+15550002; Meet here");

        Contact picked = PickSteps.cached(1);
        assertEquals("Station", picked.getName());
        assertEquals(52.25, picked.getPosition().getLat(), 1e-4);
    }
}
