package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Navigate to, More, Phone book: the entry's number fills the address form, and the typed address
 * is looked up from the empty start point and handed back.
 */
public class PickPhoneBookTest {
    @Test
    public void phoneBookEntryIsLookedUpAndHandedBack() throws Exception {
        File dir = PickSteps.openNavigateTo();
        new File(dir, "pim").mkdirs();
        Files.write(new File(dir, "pim/contacts.txt").toPath(), "Anna Smith;+1 555 0001\n".getBytes());

        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(437);
        Emulator.waitForTitle(437);
        Emulator.choose("Anna Smith +1 555 0001");
        Emulator.waitForTitle(438);
        Emulator.choose("Westmark");
        Emulator.waitForTitle("Westmark");
        Emulator.choose("Elmford");
        Form form = (Form) Emulator.waitForTitle(437);
        assertEquals("+1 555 0001", ((TextField) form.get(form.size() - 1)).getString());
        Emulator.type(Resources.getString(720), "Main Street 5");
        Emulator.press("OK");

        // The empty point as the start: the candidates come without distances, and the start is
        // not kept in the point cache.
        Emulator.waitForTitle(322);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(429);
        Emulator.waitForTitle(709);
        Emulator.choose("Main Street Elmford 10110");
        Emulator.waitForTitle("Main Street 5 Elmford");
        Emulator.press("Yes");

        ContactRecord picked = (ContactRecord) PickSteps.cached(1);
        assertEquals("Main Street", picked.getStreet());
        assertEquals(13396500, picked.getPosition().x);
    }
}
