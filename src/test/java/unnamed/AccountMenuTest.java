/*
 * Drives the running MIDlet through its account menu against a local navigation server, checking
 * alert texts, list sizes and the session the main controller keeps. Class setup points
 * standin.dir at a fresh temporary directory, starts the server and boots to the start menu. Each
 * test starts on the account list (title 403) where the test before it left off. The helpers
 * openAccount, logIn, dismiss and press wrap Emulator calls. press also waits for the screen to
 * change, so the next wait does not find the old displayable still showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account menu (start menu, Tools, More, Account) against the server stand-in. The tests
 * continue from one another: the first logs in, the others use the logged-in menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountMenuTest {
    /**
     * Shared by all tests: c_ reads the outgoing messages from its sms/out subfolder.
     */
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("account").toFile();
        // Set before the server and the app start, so that files written during the run, such as
        // the message c_ checks, land in an empty directory.
        System.setProperty("standin.dir", dir.getPath());
        // A busy port is retried every 500 ms for up to two minutes before the BindException is
        // thrown.
        Emulator.startServer();
        Emulator.startToMenu();
    }

    /** From the start menu to the account menu, declining or accepting the first connection. */
    static void openAccount(boolean connect) throws Exception {
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        Emulator.choose(351);
        Emulator.waitForTitle(351);
        Emulator.choose(54);
        // The first connection takes two confirmations: alert 402 is accepted with 810, then alert
        // 406 is answered with 811 or 812, depending on connect.
        assertEquals(Resources.getString(402), Emulator.alertText());
        press(810);
        assertEquals(Resources.getString(406), Emulator.alertText());
        press(connect ? 811 : 812);
    }

    static void logIn(String login, String password) throws Exception {
        Emulator.waitForTitle(314);
        Emulator.type(Resources.getString(809), login);
        Emulator.type(Resources.getString(870), password);
        press(810);
    }

    static void dismiss(String text) throws Exception {
        assertEquals(text, Emulator.alertText());
        press(810);
    }

    /** Presses the command and waits until the screen it was on is gone. */
    static void press(int labelId) throws Exception {
        // The displayable before the press; the loop polls every 50 ms until another one is
        // current or Emulator.WAIT (20 s) runs out, then returns without failing so the caller's
        // next wait reports the error.
        javax.microedition.lcdui.Displayable d = Emulator.current();
        Emulator.press(labelId);
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (Emulator.current() == d && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void a_logInRefusesAWrongPasswordWithTheServersTextThenSucceeds() throws Exception {
        openAccount(true);
        // A connect with no stored login ends in this server text; only the end is matched because
        // the app adds text before it.
        assertTrue(Emulator.alertText().endsWith("No login is stored for this installation; enter your login first."));
        press(810);
        // Before login the account list has 2 entries; after a successful login (481, 554) it has
        // 7.
        assertEquals(2, ((List) Emulator.waitForTitle(403)).size());
        Emulator.choose(314);
        logIn("alice", "wrong");
        // A refused login shows the server's own message with a "Server: " prefix, and the form
        // comes back for another try.
        dismiss("Server: Wrong password for alice.");
        logIn("alice", "wonderland");
        dismiss(Resources.getString(79));
        assertEquals(7, ((List) Emulator.waitForTitle(403)).size());
        assertEquals("alice", App.getInstance().getMainController().getSession().getLogin());
        // The trip types are loaded after login; the first one's name comes from the server data.
        assertEquals("Fastest", App.getInstance().getMainController().getTripTypes().getTypes()[0].name);
    }

    @Test
    public void b_showsTheLogin() throws Exception {
        Emulator.choose(562);
        dismiss(Resources.getString(809) + ": alice");
    }

    @Test
    public void c_myPackagesIsUnpaidAndAnOrderIsSentAsTheOfferSays() throws Exception {
        Emulator.choose(26);
        Emulator.waitForTitle(26);
        assertEquals("No packages are ordered for alice.", Emulator.alertText());
        press(811);
        Emulator.waitForTitle(353);
        Emulator.choose("Maps");
        Emulator.waitForTitle("Maps");
        Emulator.choose("Sample area, 30 days");
        Emulator.waitForTitle("Sample area map");
        press(811);
        dismiss("Your order was sent.");
        // The order leaves as exactly one file under sms/out, whose text must contain the number
        // and the order line with the session's user id.
        String[] sent = new File(dir, "sms/out").list();
        assertEquals(1, sent.length);
        String sms = new String(Files.readAllBytes(new File(dir, "sms/out/" + sent[0]).toPath()), "UTF-8");
        assertTrue(sms, sms.contains("7100:6844") && sms.contains("ORDER MAP30 "
                + App.getInstance().getMainController().getSession().getUserId()));
        Emulator.waitForTitle(403);
    }

    @Test
    public void d_aTripNumberActivationIsRefused() throws Exception {
        Emulator.choose(107);
        Emulator.waitForTitle(107);
        // With only field 111 filled, alert 109 appears and form 107 comes back.
        Emulator.type(Resources.getString(111), "123");
        press(810);
        dismiss(Resources.getString(109));
        Emulator.waitForTitle(107);
        Emulator.type(Resources.getString(110), "1234567");
        Emulator.type(Resources.getString(111), "7654321");
        press(810);
        // The two fields are sent joined, 1234567 then 7654321, and the refusal text from the
        // server is shown.
        assertTrue(Emulator.alertText().endsWith("This server activates nothing: trip number 12345677654321 was refused."));
        press(810);
        Emulator.waitForTitle(107);
        press(317);
        Emulator.waitForTitle(403);
    }

    @Test
    public void e_eMailAuthenticationTellsKnownFromUnknownAddresses() throws Exception {
        Emulator.choose(407);
        Emulator.type(Resources.getString(409), "bob@example.org");
        press(810);
        dismiss(Resources.getString(411));
        Emulator.choose(407);
        Emulator.type(Resources.getString(409), "nobody@example.org");
        press(810);
        dismiss(Resources.getString(408));
        Emulator.waitForTitle(403);
    }

    @Test
    public void f_anEmptyLogInFormLogsInWithTheLoginTheServerKeepsForThisPhone() throws Exception {
        Emulator.choose(314);
        // Since a_ already logged in, Log in first shows alert 313; answering 811 still opens the
        // form.
        assertEquals(Resources.getString(313), Emulator.alertText());
        press(811);
        Emulator.waitForTitle(314);
        // Submitting the empty form asks 406 before connecting, and the server answers with the
        // login it keeps for this phone, so the session again holds that login.
        press(810);
        assertEquals(Resources.getString(406), Emulator.alertText());
        press(811);
        dismiss(Resources.getString(79));
        assertEquals(7, ((List) Emulator.waitForTitle(403)).size());
        assertEquals("alice", App.getInstance().getMainController().getSession().getLogin());
    }
}
