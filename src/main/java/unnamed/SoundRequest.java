package unnamed;

/**
 * A voice prompt of one or more phrases, spoken together. A prompt that could not start before
 * its expiry time is dropped.
 */
public class SoundRequest {
    /** How long a single-phrase prompt may wait in the queue. */
    private static final long DEFAULT_LIFETIME = 120000;

    public final SoundPhrase[] phrases;
    public final long expiryTime;

    public SoundRequest(SoundPhrase phrase) {
        this(new SoundPhrase[] {phrase}, System.currentTimeMillis() + DEFAULT_LIFETIME);
    }

    public SoundRequest(SoundPhrase[] phrases, long expiryTime) {
        this.phrases = phrases;
        this.expiryTime = expiryTime;
    }
}
