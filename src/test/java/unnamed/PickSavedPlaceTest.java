/*
 * Puts two places straight into the point cache and opens the saved-places list. It checks that
 * the places show newest first, then picks the older one and waits until the cache moves that same
 * object to the front.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Navigate to, saved places: the point cache is listed newest first and the pick moves to the front. */
public class PickSavedPlaceTest {
    @Test
    public void savedPlaceIsListedAndHandedBack() throws Exception {
        PickSteps.openNavigateTo();
        PointCache cache = App.getInstance().getMainController().getPointCache();
        Contact mill = place("Old Mill", 13442000, 52469000);
        // The mill is added first, so the museum, added last, heads the list.
        cache.add(mill);
        cache.add(place("Harbour Museum", 13462000, 52540200));

        Emulator.choose(439);
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Emulator.waitForTitle(439);
        assertEquals("<Harbour Museum>", list.getString(0));
        assertEquals("<Old Mill>", list.getString(1));
        // The pick is handled on another thread, hence the polling loop that follows.
        Emulator.choose("<Old Mill>");

        long end = System.currentTimeMillis() + Emulator.WAIT;
        // filterForUse(null) returns the cached places newest first; the loop ends when the mill
        // leads or Emulator.WAIT runs out.
        while (cache.filterForUse(null)[0] != mill && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // assertSame shows the cached object was moved, not replaced by an equal copy.
        assertSame(mill, cache.filterForUse(null)[0]);
    }

    /**
     * Sets x and y directly instead of latitude and longitude.
     */
    private static Contact place(String name, int x, int y) {
        Contact c = new Contact();
        c.setName(name);
        Fix at = new Fix();
        at.x = x;
        at.y = y;
        c.setPosition(at);
        return c;
    }
}
