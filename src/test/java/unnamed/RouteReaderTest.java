package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The route stream a download is read from: a whole route is read, and a route that is cut off
 * or whose instruction points past its points is refused as corrupt, so the download deletes it.
 */
public class RouteReaderTest {
    static byte[] route(int instructionPoint, int cut) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(1200);
        d.writeInt(180);
        d.writeInt(2);
        d.writeInt(52520000);
        d.writeInt(13400000);
        d.writeInt(52523000);
        d.writeInt(13408000);
        d.writeInt(1);
        d.writeInt(instructionPoint);
        d.writeByte(10);
        d.writeUTF("Arrive");
        byte[] all = b.toByteArray();
        byte[] out = new byte[all.length - cut];
        System.arraycopy(all, 0, out, 0, out.length);
        return out;
    }

    static RouteReader read(byte[] data) throws Exception {
        RouteReader r = new RouteReader(null);
        r.read(new ByteArrayInputStream(data), null, false, 8);
        return r;
    }

    @Test
    public void aWholeRouteIsReadAndABrokenOneIsRefused() throws Exception {
        RouteReader r = read(route(1, 0));
        assertEquals(1200, r.getLength());
        assertEquals(13408000, r.getPoints()[1].x);
        assertEquals("Arrive", r.getInstructionText(0));
        byte[][] broken = {route(1, 3), route(2, 0)};
        for (int i = 0; i < broken.length; i++) {
            try {
                read(broken[i]);
                fail("read broken route " + i);
            } catch (CorruptDataException expected) {
            }
        }
    }
}
