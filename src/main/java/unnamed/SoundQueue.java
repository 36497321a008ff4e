package unnamed;

/**
 * Queues prompts on a player one after another, at one priority so that they keep their order.
 */
public class SoundQueue {
    private static final int PRIORITY = 1;

    public void play(SoundRequest request, SoundPlayer player) {
        player.enqueue(request, PRIORITY);
    }
}
