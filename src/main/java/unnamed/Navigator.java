package unnamed;

/**
 * Base of every background task that AppController.runTask runs behind a progress form: perform
 * does the work on a worker thread, cancel asks it to stop, setStatus changes the progress text.
 */
public abstract class Navigator {
    protected volatile boolean cancelled;
    private StatusItem statusItem;

    /**
     * The task body; true means success.
     */
    protected abstract boolean perform() throws Exception;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called once after the task ended, whether it succeeded, failed or was cancelled; subclasses
     * give back what perform held.
     */
    public void release() {
    }

    void setStatusItem(StatusItem item) {
        statusItem = item;
    }

    protected void setStatus(String text) {
        StatusItem item = statusItem;
        if (item != null) {
            item.setLabel(text);
        }
    }
}
