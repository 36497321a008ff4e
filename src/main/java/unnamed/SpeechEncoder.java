package unnamed;

import java.util.Vector;

/**
 * Turns phrases into clip codes of the voice bank. A phrase is spoken as the clip of its code,
 * then the clips of its parameter and its extra part, each part from its own range of 64 clips;
 * parts of -1 are silent. A turn sound may start the first phrase of a prompt.
 */
public class SpeechEncoder {
    private static final int PARAM_BASE = 64;
    private static final int EXTRA_BASE = 128;
    private static final int TURN_SOUND = 192;
    private static final int HANDS_FREE = 193;
    private static final int SEPARATOR = 194;

    public int getHandsFreeCode() {
        return HANDS_FREE;
    }

    public int getSeparatorCode() {
        return SEPARATOR;
    }

    public void encode(Vector out, SoundPhrase phrase, boolean isFirstPhrase,
            boolean addTurnSound) {
        if (isFirstPhrase && addTurnSound) {
            add(out, TURN_SOUND);
        }
        if (phrase.code >= 0) {
            add(out, phrase.code & 63);
        }
        if (phrase.param >= 0) {
            add(out, PARAM_BASE + (phrase.param & 63));
        }
        if (phrase.extra >= 0) {
            add(out, EXTRA_BASE + (phrase.extra & 63));
        }
    }

    private static void add(Vector out, int code) {
        out.addElement(new Byte((byte) code));
    }
}
