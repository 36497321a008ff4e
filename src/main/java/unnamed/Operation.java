package unnamed;

/**
 * A prepared screen or job that runs when asked.
 */
public interface Operation {
    void run();
}
