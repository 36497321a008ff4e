package unnamed;

/**
 * A modal job: execute shows it and returns its result, while performTask does the work on a
 * Worker thread.
 */
public interface Task {
    /**
     * Runs one pass on the worker thread; true asks the worker for another pass.
     */
    boolean performTask();

    boolean execute();

    boolean wasOptionalPressed();
}
