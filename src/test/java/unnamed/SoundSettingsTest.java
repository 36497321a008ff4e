/*
 * Changes road types, warning kinds and group 576 on the sound settings form, confirms, then
 * reopens it from Options and checks that each control shows the saved state. It then changes
 * groups 180 and 741 and checks them both on the form and through the sound player's hands-free
 * flag.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * Sound settings (Options, 523): hands-free and the automatic volume (the sound player exists
 * from the start), road types, warning kinds and the turn sound.
 */
public class SoundSettingsTest {
    /** Confirms the form, then stops the voice test that follows, if it still runs. */
    static void confirm() throws InterruptedException {
        Emulator.press(810);
        boolean stopped = false;
        // The loop ends only when the screen titled 522 appears, or when the assertion fails after
        // Emulator.WAIT has passed; the failure message carries the screen description.
        for (long end = System.currentTimeMillis() + Emulator.WAIT; ; ) {
            assertTrue(Emulator.describe(), System.currentTimeMillis() < end);
            Displayable d = Emulator.current();
            if (d != null && Resources.getString(522).equals(d.getTitle())) {
                return;
            }
            // An untitled screen offering the command named by string 317 gets that command
            // pressed; the flag limits this to one press.
            if (!stopped && d != null && "".equals(d.getTitle())
                    && Emulator.describe().indexOf("[" + Resources.getString(317) + "]") >= 0) {
                Emulator.press(317);
                stopped = true;
            }
            Thread.sleep(50);
        }
    }

    static void open() throws InterruptedException {
        Emulator.waitForTitle(522);
        Emulator.choose(523);
        Emulator.waitForTitle(732);
    }

    @Test
    public void soundSettingsAreShownAgainAsSaved() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startToMenu();
        OptionsRestartTest.openOptions();
        open();
        Emulator.choice(180);
        Emulator.choice(741);
        // Index 1 of the road and warning groups and index 0 of group 576 are unticked; after
        // reopening, the checks expect exactly those to be off.
        Emulator.choice(578).setSelectedIndex(1, false);
        Emulator.choice(580).setSelectedIndex(1, false);
        Emulator.choice(576).setSelectedIndex(0, false);
        confirm();

        // Options again: the form shows what was saved.
        Emulator.press(298);
        Emulator.waitForTitle(487);
        Emulator.choose(522);
        open();
        ChoiceGroup roads = Emulator.choice(578);
        ChoiceGroup warnings = Emulator.choice(580);
        assertTrue(roads.isSelected(0) && !roads.isSelected(1) && roads.isSelected(2));
        assertTrue(warnings.isSelected(0) && !warnings.isSelected(1) && warnings.isSelected(2));
        assertFalse(Emulator.choice(576).isSelected(0));
        assertFalse(Emulator.choice(180).isSelected(0));
        assertTrue(Emulator.choice(741).isSelected(1));
        // Group 180 index 0 and group 741 index 3 are changed so the second confirm is seen to
        // store new values, not just keep the old ones.
        Emulator.choice(180).setSelectedIndex(0, true);
        Emulator.choice(741).setSelectedIndex(3, true);
        confirm();

        open();
        assertTrue(Emulator.choice(180).isSelected(0));
        assertTrue(Emulator.choice(741).isSelected(3));
        assertTrue(App.getInstance().getSoundPlayer().isHandsFree());
    }
}
