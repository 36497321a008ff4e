package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * An external GPS receiver that sends NMEA sentences over a stream connection (for instance
 * "socket://host:port" or "btspp://..."). A reader thread parses RMC sentences into readings, GGA
 * sentences into the satellite count, and PNOK sentences into notes, and hands them to the
 * {@link LocationNotifier}, which delivers them to the listeners. The connection is retried
 * every few seconds while it fails.
 */
public class GpsDevice implements GpsStatus, Runnable {
    /** Event: the receiver is connected. */
    public static final int EVENT_CONNECTED = 1;
    /** Event: the fix was lost, or the receiver fell silent. */
    public static final int EVENT_FIX_LOST = 4;
    /** Event: the connection to the receiver closed. */
    public static final int EVENT_CLOSED = 5;

    private static final double KNOTS_TO_KMH = 1.852;
    private static final long RETRY_MS = 3000;

    private final String url;
    private final NmeaParser parser = new NmeaParser();
    private final LocationNotifier notifier;
    private volatile boolean running;
    private StreamConnection connection;

    // reader thread state
    private final Fix readFix = new Fix();
    private final Fix counted = new Fix();
    private double travelled;
    private boolean fixValid;
    private volatile long gpsTime;

    // state as last delivered to the listeners
    private final Fix currentFix = new Fix();
    private boolean currentValid;
    private float currentSpeed;
    private float currentCourse;
    private double currentDistance;
    private double deliveredTravelled;
    private LocationEvent selected;
    private short satellites;
    private String lastLine = "";

    public GpsDevice(String url) {
        this.url = url;
        notifier = new LocationNotifier(this);
    }

    /**
     * Starts the notifier and the reader thread; without an address there is no receiver.
     */
    public synchronized void start() {
        if (!running && url != null) {
            running = true;
            notifier.start();
            notifier.markActive();
            new Thread(this, "GPS reader").start();
        }
    }

    public void addListener(TripListener listener) {
        notifier.addListener(listener);
    }

    public void removeListener(TripListener listener) {
        notifier.removeListener(listener);
    }

    /**
     * True while the receiver is connected.
     */
    public synchronized boolean isConnected() {
        return connection != null;
    }

    public void run() {
        byte[] buf = new byte[256];
        StringBuffer line = new StringBuffer(100);
        while (running) {
            InputStream in = null;
            try {
                StreamConnection c = (StreamConnection) Connector.open(url);
                synchronized (this) {
                    connection = c;
                }
                in = c.openInputStream();
                notifier.enqueue(LocationEvent.event(EVENT_CONNECTED));
                line.setLength(0);
                int n;
                while ((n = in.read(buf)) > 0) {
                    for (int i = 0; i < n; i++) {
                        char ch = (char) (buf[i] & 0xFF);
                        if (ch == '\n' || ch == '\r') {
                            if (line.length() > 0) {
                                process(line);
                                line.setLength(0);
                            }
                        } else if (line.length() < 200) {
                            line.append(ch);
                        }
                    }
                }
            } catch (IOException e) {
                // reconnect below
            } catch (SecurityException e) {
                // reconnect below
            } catch (IllegalArgumentException e) {
                // a malformed address: retried like a failed connection
            }
            boolean wasConnected = disconnect(in);
            if (wasConnected) {
                lose();
                notifier.enqueue(LocationEvent.event(EVENT_CLOSED));
            }
            if (running) {
                try {
                    Thread.sleep(RETRY_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private boolean disconnect(InputStream in) {
        StreamConnection c;
        synchronized (this) {
            c = connection;
            connection = null;
        }
        try {
            if (in != null) {
                in.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        return c != null;
    }

    /**
     * Handles one received line on the reader thread.
     */
    private void process(StringBuffer line) {
        String raw = line.toString();
        int type = parser.parse(line);
        if (type < 0) {
            return;
        }
        synchronized (this) {
            lastLine = raw;
        }
        if (type == 0) {
            processRmc();
        } else if (type == 1) {
            try {
                int sats = NmeaParser.parseDigits(parser.getField(1), 0,
                        parser.getField(1).length(), 10);
                synchronized (this) {
                    satellites = (short) sats;
                }
            } catch (NumberFormatException e) {
                // satellites unknown
            }
        } else {
            notifier.enqueue(LocationEvent.note(line.toString()));
        }
    }

    private void processRmc() {
        boolean valid = "A".equals(parser.getField(1).toString());
        float speed = 0;
        float course = 0;
        try {
            gpsTime = NmeaParser.parseTimestamp(parser.getField(0), parser.getField(8));
            if (valid) {
                double lat = toDegrees(parser.getField(2), 2);
                double lon = toDegrees(parser.getField(4), 3);
                lat = parser.getField(3).toString().equals("S") ? -lat : lat;
                lon = parser.getField(5).toString().equals("W") ? -lon : lon;
                readFix.setLat(lat);
                readFix.setLon(lon);
                speed = (float) (parseNumber(parser.getField(6)) * KNOTS_TO_KMH);
                course = (float) Math.toRadians(parseNumber(parser.getField(7)));
                count(lat, lon);
            }
        } catch (RuntimeException e) {
            // a garbled field: the sentence counts as no fix
            valid = false;
        }
        if (fixValid && !valid) {
            notifier.enqueue(LocationEvent.event(EVENT_FIX_LOST));
        }
        fixValid = valid;
        notifier.enqueue(LocationEvent.reading(valid, readFix, course, speed, travelled));
    }

    /**
     * Adds the distance from the last counted point once the position has moved more than the
     * receiver's jitter, so a standing receiver adds nothing.
     */
    private void count(double lat, double lon) {
        if (!NmeaParser.isNearby(lat, lon, counted.getLat(), counted.getLon())) {
            travelled += GeoDistance.distanceKm(counted, readFix);
            counted.set(readFix);
        } else if (counted.x == 0 && counted.y == 0) {
            counted.set(readFix);
        }
    }

    /**
     * "ddmm.mmmm" (or "dddmm.mmmm" with three degree digits) to degrees.
     */
    private static double toDegrees(StringBuffer field, int degreeDigits) {
        String s = field.toString();
        double deg = Integer.parseInt(s.substring(0, degreeDigits));
        return deg + Double.parseDouble(s.substring(degreeDigits)) / 60.0;
    }

    private static double parseNumber(StringBuffer field) {
        return field.length() == 0 ? 0 : Double.parseDouble(field.toString());
    }

    /**
     * Makes a reading the current state; called on the notifier thread for each listener, and
     * acts once per reading. The distance step covers the readings dropped since the last one.
     */
    synchronized void select(LocationEvent e) {
        if (e == selected) {
            return;
        }
        currentDistance = e.travelled - deliveredTravelled;
        deliveredTravelled = e.travelled;
        selected = e;
        currentValid = e.hasFix;
        if (e.hasFix) {
            currentFix.set(e.fix);
        }
        currentSpeed = e.speed;
        currentCourse = e.course;
    }

    private synchronized void lose() {
        currentValid = false;
        currentSpeed = 0;
        fixValid = false;
    }

    /**
     * Called by the notifier after ten seconds without data: the fix counts as lost and the
     * connection is dropped so that the reader connects again.
     */
    void notifyTimeout() {
        lose();
        notifier.enqueue(LocationEvent.event(EVENT_FIX_LOST));
        StreamConnection c;
        synchronized (this) {
            c = connection;
        }
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // the reader notices either way
            }
        }
    }

    public synchronized float getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * The distance (km) travelled between the previous reading delivered and the current one.
     */
    public synchronized double getCurrentDistance() {
        return currentDistance;
    }

    /**
     * Copies the current position into dst and returns 1, or returns 0 without a valid fix.
     */
    public synchronized byte getCurrentCoordinate(Fix dst) {
        if (!currentValid) {
            return 0;
        }
        dst.set(currentFix);
        return 1;
    }

    public synchronized float getCourse() {
        return currentCourse;
    }

    public synchronized short getVisibleSatellitesNr() {
        return satellites;
    }

    /**
     * The last valid sentence received.
     */
    public synchronized String formatLastDiagnosticLine() {
        return lastLine;
    }

    public synchronized TrackData getRecentData() {
        return new TrackData(currentValid, currentFix, currentCourse, currentSpeed, satellites,
                gpsTime);
    }
}
