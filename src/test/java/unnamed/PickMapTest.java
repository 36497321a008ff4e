package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Navigate to, map: the point confirmed on the background map is handed back. */
public class PickMapTest {
    @Test
    public void pointConfirmedOnTheMapIsHandedBack() throws Exception {
        PickSteps.openNavigateTo();

        Emulator.choose(433);
        Emulator.waitFor(GameCanvas.class);
        Emulator.key(-5);

        Contact picked = PickSteps.cached(1);
        assertEquals(Resources.getString(433), picked.getName());
        assertTrue(picked.isResolved());
    }
}
