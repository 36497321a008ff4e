package unnamed;

/**
 * Receives a call after each read of a watched stream (see ProgressInputStream).
 */
public abstract class ProgressListener {
    /**
     * Called after every read of the watched stream, including one that reached its end.
     */
    protected abstract void onProgress();

    static void notifyProgress(ProgressListener listener) {
        listener.onProgress();
    }
}
