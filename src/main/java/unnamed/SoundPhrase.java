package unnamed;

/**
 * One spoken instruction: a phrase code and up to two parameters (for instance a distance and a
 * direction); -1 marks a part that is left out.
 */
public class SoundPhrase {
    public final byte code;
    public final byte param;
    public final byte extra;

    public SoundPhrase(byte code) {
        this(code, (byte) -1, (byte) -1);
    }

    public SoundPhrase(byte code, byte param, byte extra) {
        this.code = code;
        this.param = param;
        this.extra = extra;
    }
}
