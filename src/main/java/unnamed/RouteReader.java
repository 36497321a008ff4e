package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads a planned route for an itinerary. The route stream is: int length (metres), int duration
 * (seconds), int point count, per point int y and int x (Fix units), int instruction count, per
 * instruction int point index, byte action and UTF text. Malformed data throws
 * CorruptDataException.
 */
public class RouteReader {
    private final Itinerary itinerary;
    private volatile boolean cancelled;
    private int length;
    private int duration;
    private Fix[] points = new Fix[0];
    private int[] turnPoints = new int[0];
    private byte[] turnActions = new byte[0];
    private String[] turnTexts = new String[0];

    public RouteReader(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * Reads the whole stream in blocks of bufferSize bytes, then parses it and tells the listener
     * (which may be null).
     */
    public void read(InputStream in, RouteListener listener, boolean resume, int bufferSize)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            if (cancelled) {
                throw new InterruptedIOException();
            }
            bytes.write(buffer, 0, n);
        }
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            parse(data);
        } catch (EOFException e) {
            throw new CorruptDataException("route truncated");
        }
        if (listener != null && !cancelled) {
            listener.routeRead(this, resume);
        }
    }

    private void parse(DataInputStream in) throws IOException {
        int len = in.readInt();
        int time = in.readInt();
        int count = in.readInt();
        if (len < 0 || time < 0 || count < 0 || count > in.available() / 8) {
            throw new CorruptDataException("route header");
        }
        Fix[] p = new Fix[count];
        for (int i = 0; i < count; i++) {
            p[i] = new Fix();
            p[i].y = in.readInt();
            p[i].x = in.readInt();
        }
        int turns = in.readInt();
        if (turns < 0 || turns > in.available() / 7) {
            throw new CorruptDataException("instruction count");
        }
        int[] at = new int[turns];
        byte[] actions = new byte[turns];
        String[] texts = new String[turns];
        for (int i = 0; i < turns; i++) {
            at[i] = in.readInt();
            if (at[i] < 0 || at[i] >= count) {
                throw new CorruptDataException("instruction point");
            }
            actions[i] = in.readByte();
            texts[i] = in.readUTF();
        }
        synchronized (this) {
            length = len;
            duration = time;
            points = p;
            turnPoints = at;
            turnActions = actions;
            turnTexts = texts;
        }
    }

    /**
     * Stops a running read, which then fails with an InterruptedIOException.
     */
    public void cancel() {
        cancelled = true;
    }

    public synchronized int getLength() {
        return length;
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized Fix[] getPoints() {
        return points;
    }

    public synchronized int getInstructionCount() {
        return turnPoints.length;
    }

    /**
     * The index in getPoints() where instruction i applies.
     */
    public synchronized int getInstructionPoint(int i) {
        return turnPoints[i];
    }

    public synchronized byte getInstructionAction(int i) {
        return turnActions[i];
    }

    public synchronized String getInstructionText(int i) {
        return turnTexts[i];
    }
}
