package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Logging in with an order code and PIN, while logged out: parts that are too long are refused
 * before anything is sent, and the stand-in knows no order code.
 */
public class OrderCodeTest {
    /** Types into a field as a phone whose fields hold more characters than asked would let. */
    static void typeLong(String label, String text) throws Exception {
        Form form = (Form) Emulator.waitFor(Form.class);
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                TextField field = (TextField) form.get(i);
                field.setMaxSize(text.length());
                field.setString(text);
            }
        }
    }

    @Test
    public void tooLongPartsAreRefusedAndAnUnknownCodeGetsTheServersText() throws Exception {
        Emulator.startServer();
        Emulator.startToMenu();
        AccountMenuTest.openAccount(false);
        Emulator.choose(427);
        typeLong(Resources.getString(155), "123456");
        AccountMenuTest.press(810);
        AccountMenuTest.dismiss(Resources.getString(153));
        typeLong(Resources.getString(155), "12");
        typeLong(Resources.getString(156), "345");
        typeLong(Resources.getString(157), "123456789");
        AccountMenuTest.press(810);
        AccountMenuTest.dismiss(Resources.getString(154));
        typeLong(Resources.getString(157), "42");
        AccountMenuTest.press(810);
        AccountMenuTest.dismiss("Server: There is no account \"0001200345\".");
        Emulator.waitForTitle(403);
        AccountMenuTest.press(317);
        assertEquals(2, ((List) Emulator.waitForTitle(403)).size());
    }
}
