/*
 * Checks the POI display form through its sub-screens. The POI count rejects a negative value,
 * asks before a large one and keeps an accepted value. A check box is saved and reopened. Name
 * filters are added, edited and deleted, and the result is compared with the stored filter
 * settings. The visibility level form closes as soon as a level is chosen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * POI display (Options, 560): POI names, the POI count with its checks, the name filter list and
 * the visibility level.
 */
public class PoiDisplayTest {
    /**
     * Opens the count form from POI display and returns the first item's text, that is, the stored
     * count.
     */
    static String count() throws InterruptedException {
        Emulator.waitForTitle(560);
        Emulator.choose(553);
        Emulator.waitForTitle(553);
        return ((TextField) ((javax.microedition.lcdui.Form) Emulator.current()).get(0)).getString();
    }

    /**
     * Types into the field labelled with string 553 and saves with 810; what follows depends on
     * the value.
     */
    static void setCount(String value) throws InterruptedException {
        Emulator.type(Resources.getString(553), value);
        Emulator.press(810);
    }

    /**
     * Only waits; the caller must have opened or returned to the filter list.
     */
    static List filters() throws InterruptedException {
        return (List) Emulator.waitForTitle(549);
    }

    /**
     * Opens the add screen from the filter list, types the text and saves, which leads back to the
     * list.
     */
    static void addFilter(String text) throws InterruptedException {
        Emulator.choose(545);
        Emulator.waitForTitle(545);
        Emulator.type(Resources.getString(545), text);
        Emulator.press(810);
    }

    @Test
    public void namesCountFiltersAndVisibilityAreKept() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
        Emulator.startToMenu();
        OptionsRestartTest.openOptions();
        Emulator.choose(560);

        // A negative count is refused with its message, over 75 asks first; No opens the form again.
        assertEquals("50", count());
        // -5 gives alert 494; dismissing it with 810 shows the count form again.
        setCount("-5");
        assertEquals(Resources.getString(494), Emulator.alertText());
        Emulator.press(810);
        Emulator.waitForTitle(553);
        // 80 is over 75, so alert 493 asks first; declining with 812 reopens the form unsaved.
        setCount("80");
        assertEquals(Resources.getString(493), Emulator.alertText());
        Emulator.press(812);
        Emulator.waitForTitle(553);
        setCount("60");
        // 60 is accepted without an alert, and reopening shows it stored.
        assertEquals("60", count());
        Emulator.press(317);

        Emulator.waitForTitle(560);
        Emulator.choose(552);
        Emulator.waitForTitle(552);
        // Clears the check box, saves, and reopens to check that the cleared state was stored.
        Emulator.choice(552).setSelectedIndex(0, false);
        Emulator.press(810);
        Emulator.waitForTitle(560);
        Emulator.choose(552);
        Emulator.waitForTitle(552);
        assertFalse(Emulator.choice(552).isSelected(0));
        Emulator.press(317);

        // The name filters: add, edit, delete.
        Emulator.waitForTitle(560);
        Emulator.choose(549);
        filters();
        addFilter("cafe");
        // With one filter the list shows two rows, so its first row is not a filter; the edited
        // filter sits at index 1.
        assertEquals(2, filters().size());
        Emulator.choose("cafe");
        Emulator.waitForTitle(547);
        Emulator.type(Resources.getString(547), "bar");
        Emulator.press(810);
        assertEquals("bar", filters().getString(1));
        addFilter("inn");
        Emulator.waitForTitle(549);
        Emulator.choose("bar");
        Emulator.waitForTitle(547);
        // Command 548 deletes the chosen filter "bar", leaving "inn" as the only filter row.
        Emulator.press(548);
        assertEquals(2, filters().size());
        assertEquals("inn", filters().getString(1));
        // The stored settings hold only the filter text, without the list's first row.
        assertArrayEquals(new String[] {"inn"},
                App.getInstance().getMainController().getPoiFilterSettings().getFilters());
        Emulator.press(298);

        Emulator.waitForTitle(560);
        Emulator.choose(559);
        Emulator.waitForTitle(559);
        // The level form opens with index 3 selected.
        assertTrue(Emulator.choice(559).isSelected(3));
        // Choosing a level closes the form at once.
        Emulator.pick(Emulator.choice(559), 0, true);
        Emulator.waitForTitle(560);
        Emulator.choose(559);
        Emulator.waitForTitle(559);
        // Reopening shows the chosen level stored.
        assertTrue(Emulator.choice(559).isSelected(0));
    }
}
