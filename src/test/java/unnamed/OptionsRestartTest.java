package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

/**
 * Settings stay in the record store: a value changed in a form is shown again after the app was
 * closed with Exit and started again, and clearing the settings (Clear data) brings the defaults
 * back. The host keeps its record stores as files under user.home, so the second start in this
 * JVM reads what the first one wrote.
 */
public class OptionsRestartTest {
    static void openOptions() throws InterruptedException {
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        Emulator.choose(522);
        Emulator.waitForTitle(522);
    }

    /** Opens "Map in search" from Options and returns its check box. */
    static ChoiceGroup mapInSearch() throws InterruptedException {
        Emulator.choose(515);
        Emulator.waitForTitle(515);
        return Emulator.choice(515);
    }

    /** Presses the command and waits until another screen (here the rebuilt form) is shown. */
    static void pressForNewScreen(int stringId) throws InterruptedException {
        Object before = Emulator.current();
        Emulator.press(stringId);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (Emulator.current() == before) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void aChangedValueOutlivesARestartAndClearingSettingsBringsTheDefaultBack() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startToMenuKeepingRecords();
        openOptions();
        assertTrue(mapInSearch().isSelected(0));
        Emulator.choice(515).setSelectedIndex(0, false);
        Emulator.press(810);

        // Back to the start menu, Exit and a new start on the same record files.
        Emulator.waitForTitle(522);
        Emulator.press(298);
        Emulator.waitForTitle(487);
        Emulator.press(298);
        App first = App.getInstance();
        Emulator.restart();
        assertTrue(App.getInstance() != first);

        openOptions();
        assertFalse(mapInSearch().isSelected(0));
        Emulator.press(317);

        // Clear data: OK with nothing checked asks nothing and clears nothing.
        Emulator.waitForTitle(522);
        Emulator.choose(731);
        Emulator.waitForTitle(731);
        Emulator.press(810);
        assertFalse(mapInSearch().isSelected(0));
        Emulator.press(317);

        // Select all, deselect all, then only the settings; confirmed.
        Emulator.waitForTitle(522);
        Emulator.choose(731);
        Emulator.waitForTitle(731);
        pressForNewScreen(542);
        assertTrue(Emulator.choice(169).isSelected(0) && Emulator.choice(342).isSelected(0));
        pressForNewScreen(540);
        assertFalse(Emulator.choice(169).isSelected(0) || Emulator.choice(522).isSelected(0));
        Emulator.choice(522).setSelectedIndex(0, true);
        Emulator.press(810);
        assertEquals(Resources.getString(425) + "\n\n- " + Resources.getString(522) + "\n\n"
                + Resources.getString(9), Emulator.alertText());
        Emulator.press(811);
        Emulator.waitForTitle(522);
        assertTrue(mapInSearch().isSelected(0));
    }
}
