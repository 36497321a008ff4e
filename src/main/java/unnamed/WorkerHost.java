package unnamed;

/**
 * Receives the failures of the workers it hosts.
 */
public interface WorkerHost {
    void workerFailed(Worker worker, Throwable error);
}
