/*
 * Audio source for MP3 data: it names two MIME types and returns one fixed header array, the
 * shared array itself, for any requested size.
 */
package unnamed;

abstract class Mp3Source extends AudioSource {
    private static final byte[] header = new byte[]{73, 68, 51, 3, 0, 0, 0, 0, 0, 16, 84, 70, 76, 84, 0, 0, 0, 6, 0, 0, 0, 77, 80, 71, 47, 51};

    public Mp3Source(AudioSink sink) {
        super(sink);
    }

    public final String[] getContentTypes() {
        return new String[]{"audio/mp3", "audio/mpeg"};
    }

    protected final byte[] getHeader(int size) {
        return header;
    }
}
