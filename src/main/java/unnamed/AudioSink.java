package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bank of voice clips, read from the resource /res/voice.bin: an int count, then for each
 * clip code from 0 up an int length and that many bytes of audio data (length 0: no clip).
 */
public class AudioSink {
    private static final String BANK = "/res/voice.bin";

    private byte[][] clips;

    /**
     * Reads the bank; a missing or short bank is an IOException.
     */
    public void load() throws IOException {
        InputStream in = getClass().getResourceAsStream(BANK);
        if (in == null) {
            throw new IOException(BANK);
        }
        DataInputStream data = new DataInputStream(in);
        try {
            byte[][] read = new byte[data.readInt()][];
            for (int i = 0; i < read.length; i++) {
                read[i] = new byte[data.readInt()];
                data.readFully(read[i]);
            }
            clips = read;
        } finally {
            data.close();
        }
    }

    /**
     * The audio data of a clip code (0..255), or null when the bank has none.
     */
    public byte[] getClip(int code) {
        if (clips == null || code >= clips.length || clips[code].length == 0) {
            return null;
        }
        return clips[code];
    }
}
