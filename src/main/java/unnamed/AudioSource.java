package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A sound source that joins clips from a bank into one file: the format's header, then the data
 * of each clip in order. Clips are cut tight, so a separator clip follows every phrase.
 */
public abstract class AudioSource implements SoundSource {
    private final AudioSink sink;

    public AudioSource(AudioSink sink) {
        this.sink = sink;
    }

    public abstract String[] getContentTypes();

    /**
     * The header that starts a file whose clip data is size bytes long.
     */
    protected abstract byte[] getHeader(int size);

    public void prepare() throws IOException {
        sink.load();
    }

    /**
     * Codes without a clip are skipped.
     */
    public InputStream openStream(byte[] codes) {
        byte[][] parts = new byte[codes.length][];
        int size = 0;
        for (int i = 0; i < codes.length; i++) {
            parts[i] = sink.getClip(codes[i] & 0xFF);
            if (parts[i] != null) {
                size += parts[i].length;
            }
        }
        byte[] header = getHeader(size);
        byte[] file = new byte[header.length + size];
        System.arraycopy(header, 0, file, 0, header.length);
        int pos = header.length;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                System.arraycopy(parts[i], 0, file, pos, parts[i].length);
                pos += parts[i].length;
            }
        }
        return new ByteArrayInputStream(file);
    }

    public boolean needsSeparator() {
        return true;
    }
}
