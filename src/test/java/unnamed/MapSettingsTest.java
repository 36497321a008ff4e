/*
 * Drives the map settings form through the emulator: five choice groups are changed and saved,
 * then the form is reopened to check that both the changed and the untouched choices show the
 * stored state. Finally it reads the backlight log that the emulated device writes under the
 * temporary directory.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Map settings (Options, 518): the backlight mode reaches the phone's backlight control, and the
 * switches and font sizes are shown again as saved.
 */
public class MapSettingsTest {
    @Test
    public void backlightSwitchesAndFontsAreApplied() throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        // The property is set before the app starts, so the device files, including
        // device/lights.txt read at the end, land in this fresh directory.
        System.setProperty("standin.dir", dir.getPath());
        Emulator.startToMenu();
        OptionsRestartTest.openOptions();
        Emulator.choose(518);
        Emulator.waitForTitle(518);
        Emulator.choice(736).setSelectedIndex(1, true);
        // For these check-box groups, false clears index 0 rather than moving the selection
        // elsewhere.
        Emulator.choice(506).setSelectedIndex(0, false);
        Emulator.choice(20).setSelectedIndex(0, false);
        Emulator.choice(137).setSelectedIndex(2, true);
        Emulator.choice(139).setSelectedIndex(1, true);
        // Saving returns to the Options list, which is why title 522 is awaited before reopening.
        Emulator.press(810);

        Emulator.waitForTitle(522);
        Emulator.choose(518);
        Emulator.waitForTitle(518);
        assertTrue(Emulator.choice(736).isSelected(1));
        assertFalse(Emulator.choice(506).isSelected(0));
        assertFalse(Emulator.choice(20).isSelected(0));
        // Groups 563 and 145 were never touched, so these checks show that saving kept their
        // previous values.
        assertTrue(Emulator.choice(563).isSelected(0));
        assertTrue(Emulator.choice(137).isSelected(2));
        assertTrue(Emulator.choice(139).isSelected(1));
        assertTrue(Emulator.choice(145).isSelected(1));
        String lights = new String(Files.readAllBytes(new File(dir, "device/lights.txt").toPath()));
        // Only the start is checked because later lines may follow, and the whole file is passed
        // as the failure message.
        assertTrue(lights, lights.startsWith("setLights 0 100\n"));
    }
}
