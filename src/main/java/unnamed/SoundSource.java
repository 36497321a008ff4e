package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

/**
 * Makes playable audio out of a string of clip codes.
 */
public interface SoundSource {

    /**
     * Content types of the audio made, best first.
     */
    String[] getContentTypes();

    /**
     * Loads the clips; called once before the first openStream.
     */
    void prepare() throws IOException, MediaException;

    /**
     * One audio file holding the clips of the codes in order.
     */
    InputStream openStream(byte[] codes);

    /**
     * True when a separator clip must follow every phrase.
     */
    boolean needsSeparator();
}
