// Stand-in for an external GPS receiver: a desktop program that serves NMEA 0183 sentences
// ($GPRMC and $GPGGA, one pair a second) over a loopback TCP socket, moving along a track file.
// Usage: java standin.GpsFeeder <track file> [port, default 8761] [ms per point, default 1000]
// The track file holds one point a line, "lat lon" in decimal degrees; '#' starts a comment.
// Each client gets the track from its start; after the last point the receiver stands there.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves a track to loopback clients as a simulated receiver would: start replaces any running
 * server and accepts connections on a daemon thread, handing each client to serve on its own
 * thread, while stop closes the listening socket and every tracked connection. Speed and course
 * are not measured; serve derives them from the haversine distance and bearing between consecutive
 * track points over one interval.
 */
public class GpsFeeder {
    private static ServerSocket socket;
    private static final List<Socket> open = new ArrayList<>();

    private final List<double[]> track;
    private final long interval;

    public GpsFeeder(List<double[]> track, long interval) {
        this.track = track;
        this.interval = interval;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: GpsFeeder <track file> [port] [ms per point]");
            System.exit(2);
        }
        int port = start(args.length > 1 ? Integer.parseInt(args[1]) : 8761, args[0],
                args.length > 2 ? Long.parseLong(args[2]) : 1000);
        System.out.println("GPS feeder on port " + port);
        Thread.currentThread().join();
    }

    /** Starts serving the track file on the loopback port (0 = any free port); returns the port. */
    public static synchronized int start(int port, String trackFile, long interval) throws IOException {
        stop();
        GpsFeeder feeder = new GpsFeeder(readTrack(trackFile), interval);
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        socket = server;
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    synchronized (open) {
                        open.add(client);
                    }
                    new Thread(() -> feeder.serve(client), "client").start();
                }
            } catch (IOException e) {
                // stopped
            }
        }, "GPS feeder");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Stops serving and closes the clients' connections, as a receiver that is switched off. */
    public static synchronized void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
            synchronized (open) {
                for (Socket s : open) {
                    s.close();
                }
                open.clear();
            }
        } catch (IOException e) {
            // closing anyway
        }
        socket = null;
    }

    static List<double[]> readTrack(String file) throws IOException {
        List<double[]> points = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String s = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (!s.isEmpty()) {
                String[] f = s.split("[\\s,;]+");
                points.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1])});
            }
        }
        if (points.isEmpty()) {
            throw new IOException("empty track: " + file);
        }
        return points;
    }

    /** Sends the track to one client until it disconnects. */
    void serve(Socket client) {
        try (Socket s = client; OutputStream out = s.getOutputStream()) {
            for (int i = 0; ; i++) {
                int n = Math.min(i, track.size() - 1);
                double[] p = track.get(n);
                double[] prev = track.get(Math.max(n - 1, 0));
                boolean moving = i > 0 && i < track.size();
                double km = distanceKm(prev, p);
                double knots = moving ? km / (interval / 3600000.0) / 1.852 : 0;
                double course = moving ? bearing(prev, p) : 0;
                long now = System.currentTimeMillis();
                out.write((rmc(now, p, knots, course) + gga(now, p))
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(interval);
            }
        } catch (IOException | InterruptedException e) {
            // client gone
        }
    }

    static String rmc(long time, double[] p, double knots, double course) {
        return sentence(String.format(Locale.ROOT, "GPRMC,%s,A,%s,%s,%.1f,%.1f,%s,,",
                utc(time, "HHmmss.SS"), lat(p[0]), lon(p[1]), knots, course, utc(time, "ddMMyy")));
    }

    static String gga(long time, double[] p) {
        // The GGA fix quality (1), satellite count (08), HDOP (0.9), altitude (100.0 m) and geoid
        // separation (40.0 m) are fixed values here, whereas a real receiver reports what it
        // measures for each fix.
        return sentence(String.format(Locale.ROOT, "GPGGA,%s,%s,%s,1,08,0.9,100.0,M,40.0,M,,",
                utc(time, "HHmmss.SS"), lat(p[0]), lon(p[1])));
    }

    /** "$" + body + "*" + XOR checksum of the body. */
    static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    static String lat(double deg) {
        double a = Math.abs(deg);
        int d = (int) a;
        return String.format(Locale.ROOT, "%02d%07.4f,%s", d, (a - d) * 60, deg < 0 ? "S" : "N");
    }

    static String lon(double deg) {
        double a = Math.abs(deg);
        int d = (int) a;
        return String.format(Locale.ROOT, "%03d%07.4f,%s", d, (a - d) * 60, deg < 0 ? "W" : "E");
    }

    static String utc(long time, String pattern) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(time));
    }

    static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static double bearing(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0]))
                * Math.cos(Math.toRadians(b[1] - a[1]));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
