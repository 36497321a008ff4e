/*
 * Stores a route for alice over a raw socket as a second device. It then logs the emulated app in
 * with the same name and password and expects the list titled 403 to hold seven entries. The
 * helper send frames each request and reads the whole reply, so one socket carries both requests
 * in turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * A route that the account planned on another phone is offered at log-in (request 37) and
 * downloaded (request 51), so the "no saved route" message does not appear.
 */
public class SavedRouteLoginTest {
    /** Sends one request as the app frames it and returns the reply type. */
    static int send(Socket s, int type, ByteArrayOutputStream payload) throws Exception {
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.write(0xA1);
        out.write(type);
        out.writeShort(payload.size());
        payload.writeTo(out);
        DataInputStream in = new DataInputStream(s.getInputStream());
        int header = in.read();
        int reply = in.readByte();
        // The low two bits of the header pick how wide the body length is: 0xA0 gives one unsigned
        // byte and 0xA1 an unsigned short. The body is read and dropped so that the next reply
        // starts at its header.
        in.readFully(new byte[(header & 3) == 0 ? in.readUnsignedByte() : in.readUnsignedShort()]);
        // Emptying the shared buffer lets the caller write the next request into the same stream
        // without sending these fields again.
        payload.reset();
        return reply;
    }

    @Test
    public void aSavedRouteIsRestoredAtLogIn() throws Exception {
        Emulator.startServer();
        Socket other = new Socket("127.0.0.1", 8760);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF("another phone");
        d.writeUTF("alice");
        d.writeUTF("wonderland");
        d.writeUTF("5.0.6");
        d.writeInt(1);
        // Each reply type asserted here is one above its request type: 25 gives 26 and -108 gives
        // -107.
        assertEquals(26, send(other, 25, b));
        d.writeInt(0);
        d.writeShort(3);
        d.writeInt(2);
        d.writeLong(52520000);
        d.writeLong(13395000);
        d.writeLong(52523700);
        d.writeLong(13407400);
        d.writeBoolean(false);
        d.writeUTF("5.0.6");
        d.writeInt(1);
        d.writeUTF("");
        d.writeBoolean(false);
        assertEquals(-107, send(other, -108, b));
        other.close();

        Emulator.startToMenu();
        AccountMenuTest.openAccount(true);
        Emulator.alertText();
        AccountMenuTest.press(810);
        Emulator.choose(314);
        AccountMenuTest.logIn("alice", "wonderland");
        assertEquals(7, ((List) Emulator.waitForTitle(403)).size());
    }
}
