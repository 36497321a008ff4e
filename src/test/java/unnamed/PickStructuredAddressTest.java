/*
 * Picks a destination through More, Address: a country and town from lists, then a typed street
 * and house. A start point is chosen from More so that the server's candidates come with
 * distances. The confirmed candidate is cached with its street, house number, town and x
 * coordinate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Navigate to, More, Address: country, town, the address form, a start point for the distances,
 * the server's candidates, confirm.
 */
public class PickStructuredAddressTest {
    @Test
    public void structuredAddressIsLookedUpAndTheCandidateHandedBack() throws Exception {
        PickSteps.openNavigateTo();

        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(438);
        Emulator.waitForTitle(438);
        Emulator.choose("Westmark");
        Emulator.waitForTitle("Westmark");
        Emulator.choose("Elmford");
        // After the town is chosen, the address form is shown again.
        Emulator.waitForTitle(438);
        Emulator.type(Resources.getString(720), "Main Street 5");
        Emulator.press("OK");

        Emulator.waitForTitle(322);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(430);
        Emulator.waitForTitle(430);
        // Accepting the start-point screen as shown gives the distances below.
        Emulator.press("OK");

        Emulator.waitForTitle(709);
        // "(200 m)" is the candidate's distance from the chosen start point.
        Emulator.choose("Main Street Elmford 10110 (200 m)");
        Emulator.waitForTitle("Main Street 5 Elmford");
        Emulator.press("Yes");

        // Two places are cached: the start point accepted on the way and the destination, which is
        // the newest.
        ContactRecord picked = (ContactRecord) PickSteps.cached(2);
        assertEquals("Main Street", picked.getStreet());
        assertEquals("5", picked.getHouseNumber());
        assertEquals("Elmford", picked.getCity());
        assertEquals(13396500, picked.getPosition().x);
    }
}
