/*
 * Enters an address in the address-point dialog. A street unknown in the typed town ends in an
 * alert. The same street, retyped without a town, is found in two regions and resolved down to a
 * house number, and the picked place lands in the point cache with its parts split out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Navigate to, address point: a street not in the town, then a street resolved through the tree. */
public class PickAddressTest {
    @Test
    public void typedAddressIsResolvedThroughTheTree() throws Exception {
        PickSteps.openNavigateTo();

        Emulator.choose(702);
        Emulator.waitForTitle(702);
        // type fills the form field whose label is the given resource string.
        Emulator.type(Resources.getString(51), "Elmford");
        Emulator.type(Resources.getString(720), "Nowhere 5");
        Emulator.press("OK");
        // The alert text ends with string 644.
        assertTrue(PickSteps.alertText().endsWith(Resources.getString(644)));
        Emulator.press("OK");

        // The same dialog again: the street is typed anew, without the town, and found in both regions.
        Emulator.waitForTitle(318);
        // The town field is cleared so the lookup is not limited to one town.
        Emulator.type(Resources.getString(51), "");
        Emulator.type(Resources.getString(720), "Mill Lane 7");
        Emulator.press("OK");
        List regions = (List) Emulator.waitForTitle(66);
        assertEquals(2, regions.size());
        // The trailing space is part of the list entry's text, and choose matches it exactly.
        Emulator.choose("North Vale ");
        Emulator.waitForTitle("North Vale>" + Resources.getString(50));
        // House entries carry their distance from the GPS position.
        Emulator.choose("7 (0.5km away)");
        String confirm = PickSteps.alertText();
        assertTrue(confirm, confirm.startsWith(Resources.getString(68) + "North Vale\n" + Resources.getString(51) + "Elmford\n"
                + Resources.getString(720) + "Mill Lane 7\n"));
        Emulator.press("Yes");

        // Waits until the cache holds exactly one place and takes the newest.
        RecordCursor picked = (RecordCursor) PickSteps.cached(1);
        assertEquals("Mill Lane 7, Elmford", picked.getName());
        assertEquals("Elmford", picked.getCity());
        assertEquals("Mill Lane", picked.getStreet());
        assertEquals("7", picked.getHouse());
        // isResolved tells that the house lookup succeeded, not only the typed text.
        assertTrue(picked.isResolved());
    }
}
