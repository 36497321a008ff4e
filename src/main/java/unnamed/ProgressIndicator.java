package unnamed;

/**
 * Shows how far a long job has come.
 */
public interface ProgressIndicator {

    void setProgress(int amount);
}
