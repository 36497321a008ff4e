package unnamed;

/**
 * A voice output that speaks queued prompts.
 */
public interface SoundOutput {
}
