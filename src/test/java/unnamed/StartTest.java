/*
 * Starts the app to its start menu and checks that resource 304 reads "Navigation".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletReachesTheStartMenu() throws Exception {
        Emulator.startToMenu();
        assertEquals("Navigation", Resources.getString(304));
    }
}
