/*
 * Plays a GPS receiver for the app. A server socket on loopback port 8761 accepts the app's
 * connections on a background thread, and send writes NMEA sentences with their checksum to every
 * connection. The test reads back the position through here(), the satellite count and speed
 * through GpsStatus, and the error message through the location provider. It waits or polls
 * between sentences because the app reads them on its own thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * What the app makes of the receiver's sentences, from a scripted receiver on the GPS port: a
 * valid fix, a garbled sentence, a fix lost and found again, a reading that comes too late, and
 * a receiver that falls silent.
 */
public class GpsSignalTest {
    /** The connections of the receiver (other apps on this machine may connect too). */
    private final List<Socket> clients = new Vector<>();

    /**
     * Walks a copy of the list because the acceptor thread may add to it meanwhile; a failed write
     * skips only that client.
     */
    private void write(String line) {
        for (Socket s : clients.toArray(new Socket[0])) {
            try {
                s.getOutputStream().write((line + "\r\n").getBytes("US-ASCII"));
            } catch (IOException e) {
                // that client is gone
            }
        }
    }

    private void send(String body) {
        // NMEA checksum: the XOR of all characters between $ and *. OR-ing with 0x100 and dropping
        // the first digit pads to two hex digits, e.g. 0x0A gives "10a", then "0A".
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        write("$" + body + "*" + Integer.toHexString(0x100 | sum).substring(1).toUpperCase());
    }

    private static Fix here() {
        Fix f = new Fix();
        // Null when the provider reports no current fix.
        return App.getInstance().getLocationProvider().getCurrentPosition(f) ? f : null;
    }

    @Test
    public void fixesGarbledSentencesAndSilence() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("i8").toString());
        ServerSocket receiver = null;
        long end = System.currentTimeMillis() + 120000;
        // Port 8761 may still be held, e.g. by an earlier run; the bind is retried every 500 ms,
        // and the BindException is rethrown after 120 s.
        while (receiver == null) {
            try {
                receiver = new ServerSocket(8761, 5, InetAddress.getLoopbackAddress());
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        final ServerSocket server = receiver;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    clients.add(server.accept());
                }
            } catch (IOException e) {
                // closed
            }
        });
        // A daemon thread, so the endless accept loop cannot keep the JVM alive; closing the
        // socket ends it through the IOException.
        acceptor.setDaemon(true);
        acceptor.start();
        Emulator.startToMenu();
        Emulator.waitFor(() -> !clients.isEmpty());
        LocationProvider provider = App.getInstance().getLocationProvider();
        GpsStatus status = App.getInstance().getPositionSource();

        // 5231.2000 N is 52 + 31.2/60 = 52.52 and 01324.0000 E is 13 + 24/60 = 13.40; 10 knots ×
        // 1.852 = 18.52 km/h; the GGA sentence gives 7 satellites.
        send("GPRMC,120000.00,A,5231.2000,N,01324.0000,E,10.0,90.0,171226,,");
        send("GPGGA,120000.00,5231.2000,N,01324.0000,E,1,07,0.9,100.0,M,40.0,M,,");
        Emulator.waitFor(() -> here() != null && status.getVisibleSatellitesNr() == 7);
        assertEquals(52.52, here().getLat(), 1e-6);
        assertEquals(13.40, here().getLon(), 1e-6);
        assertEquals("knots to km/h", 18.52, status.getCurrentSpeed(), 0.01);
        assertNull(provider.getErrorMessage());

        // The *00 checksum does not match, and the status V sentence after it carries no fix, so
        // the position is lost while the last one stays at 52.52.
        write("$GPRMC,120001.00,A,5232.0000,N,01324.0000,E,10.0,0.0,171226,,*00");
        send("GPRMC,120002.00,V,,,,,,,171226,,");
        Emulator.waitFor(() -> here() == null);
        assertEquals(Resources.getString(850), provider.getErrorMessage());
        assertEquals("the bad checksum was ignored", 52.52,
                provider.getLastPosition(60000).getLat(), 1e-6);

        final boolean[] slow = {true};
        ((DefaultLocationProvider) provider).getDevice().addListener(new TripListener() {
            public void update(boolean hasFix, Fix fix, float course, float speed, GpsStatus s) {
                if (slow[0]) {
                    slow[0] = false;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // go on
                    }
                }
            }

            public void onEvent(int event, GpsStatus s) {
            }

            public void onNote(String message, GpsStatus s) {
            }
        });
        long until = System.currentTimeMillis() + Emulator.WAIT;
        // Sends 52 + 31.32/60 = 52.522 every 500 ms until a fix appears or Emulator.WAIT runs out.
        while (here() == null && System.currentTimeMillis() < until) {
            send("GPRMC,120003.00,A,5231.3200,N,01324.0000,E,10.0,0.0,171226,,");
            Thread.sleep(500);
        }
        Thread.sleep(300);
        // 31.38' (52.523) is sent while the listener is still asleep; 3.5 s later the fix must
        // still read 52.522.
        send("GPRMC,120004.00,A,5231.3800,N,01324.0000,E,10.0,0.0,171226,,");
        Thread.sleep(3500);
        assertEquals("a reading held up behind a slow listener is dropped", 52.522, here().getLat(),
                1e-6);

        // 31.26' gives 52 + 31.26/60 = 52.521.
        send("GPRMC,120005.00,A,5231.2600,N,01324.0000,E,10.0,0.0,171226,,");
        Emulator.waitFor(() -> here().getLat() < 52.5215);
        assertEquals(52.521, here().getLat(), 1e-6);

        // No more sentences: after 8 s the fix is still there, and only later does it go.
        Thread.sleep(8000);
        assertEquals("a silent receiver keeps its fix for 10 s", 52.521, here().getLat(), 1e-6);
        Emulator.waitFor(() -> here() == null);
        receiver.close();
    }
}
