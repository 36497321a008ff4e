package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletReachesTheStartMenu() throws Exception {
        Emulator.start();
        Emulator.waitFor(GridMenu.class, 30000);
        assertEquals("Navigation", Resources.getString(304));
    }
}
