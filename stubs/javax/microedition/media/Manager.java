// Stand-in for the MMAPI (JSR 135) Manager of a phone; it comes ahead of the emulator's Manager,
// which supports no protocol. Players accept the app's content types, read the whole stream, and
// record what they played as one line in media/played.txt under the directory in system property
// "standin.dir" (default <java.io.tmpdir>/standin): the content type, the byte count and the
// text runs found in the data (the voice clips carry their number, "v012"). They then send
// END_OF_MEDIA, and CLOSED when closed.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

public final class Manager {
    private static final String[] TYPES = {"audio/mp3", "audio/mpeg", "audio/x-wav"};

    /**
     * For a null content type this stub returns an empty array, so createPlayer rejects null.
     * MMAPI's Manager instead returns every supported protocol for null.
     */
    public static String[] getSupportedProtocols(String contentType) {
        for (String t : TYPES) {
            if (t.equals(contentType)) {
                return new String[] {"file", "http"};
            }
        }
        return new String[0];
    }

    /**
     * This stub throws MediaException for a null type. MMAPI's Manager instead lets the
     * implementation try to determine the content type when the type is null.
     */
    public static Player createPlayer(InputStream in, String type) throws MediaException {
        if (getSupportedProtocols(type).length == 0) {
            throw new MediaException("unsupported type " + type);
        }
        return new RecordingPlayer(in, type);
    }

    /** Appends one line to the record of played media. */
    static synchronized void record(String line) {
        String dir = System.getProperty("standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin").getPath());
        File f = new File(dir, "media");
        f.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(f, "played.txt"), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("media record: " + e);
        }
    }

    /** Runs of four or more printable characters, space-separated. */
    static String textRuns(byte[] data) {
        StringBuilder all = new StringBuilder();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= data.length; i++) {
            char c = i < data.length ? (char) (data[i] & 0xFF) : 0;
            if (c >= 0x21 && c < 0x7F) {
                run.append(c);
            } else {
                if (run.length() >= 4) {
                    all.append(all.length() > 0 ? " " : "").append(run);
                }
                run.setLength(0);
            }
        }
        return all.toString();
    }

    static class RecordingPlayer implements Player, VolumeControl {
        private final InputStream in;
        private final String type;
        private final List<PlayerListener> listeners = new ArrayList<>();
        private int state = UNREALIZED;
        private int level = 100;
        private boolean muted;

        RecordingPlayer(InputStream in, String type) {
            this.in = in;
            this.type = type;
        }

        public synchronized void realize() {
            checkOpen();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        /** Plays on a thread of its own, as a device does. */
        public synchronized void start() {
            prefetch();
            if (state != STARTED) {
                state = STARTED;
                new Thread(this::play, "media").start();
            }
        }

        private void play() {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
            } catch (IOException e) {
                send(PlayerListener.ERROR, e.toString());
                return;
            }
            byte[] bytes = data.toByteArray();
            record(type + " " + bytes.length + " " + textRuns(bytes));
            synchronized (this) {
                if (state != STARTED) {
                    return;
                }
                state = PREFETCHED;
            }
            send(PlayerListener.END_OF_MEDIA, Long.valueOf(0));
        }

        public void stop() {
            synchronized (this) {
                if (state != STARTED) {
                    return;
                }
                state = PREFETCHED;
            }
            send(PlayerListener.STOPPED, Long.valueOf(0));
        }

        public synchronized void deallocate() {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public void close() {
            synchronized (this) {
                if (state == CLOSED) {
                    return;
                }
                state = CLOSED;
            }
            send(PlayerListener.CLOSED, null);
        }

        private void send(String event, Object data) {
            PlayerListener[] ls;
            synchronized (this) {
                ls = listeners.toArray(new PlayerListener[0]);
            }
            for (PlayerListener l : ls) {
                l.playerUpdate(this, event, data);
            }
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }

        public synchronized int getState() {
            return state;
        }

        public synchronized void addPlayerListener(PlayerListener l) {
            if (l != null) {
                listeners.add(l);
            }
        }

        public synchronized void removePlayerListener(PlayerListener l) {
            listeners.remove(l);
        }

        /**
         * This returns the control in any state. MMAPI's Player throws IllegalStateException when
         * getControl is called while the player is UNREALIZED or CLOSED.
         */
        public Control getControl(String name) {
            return "VolumeControl".equals(name)
                    || "javax.microedition.media.control.VolumeControl".equals(name) ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public String getContentType() {
            return type;
        }

        /**
         * This ignores the requested time and always reports 0. MMAPI's Player moves playback to
         * the requested position, or the nearest one it supports.
         */
        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        /**
         * This ignores the count, so each start plays the stream once. MMAPI's Player plays the
         * media the given number of times.
         */
        public void setLoopCount(int count) {
        }

        public synchronized int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public synchronized int getLevel() {
            return level;
        }

        public synchronized void setMute(boolean mute) {
            muted = mute;
        }

        public synchronized boolean isMuted() {
            return muted;
        }
    }
}
