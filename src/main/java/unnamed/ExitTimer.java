package unnamed;

final class ExitTimer implements Runnable {
    private final App midlet;

    ExitTimer(App midlet) {
        this.midlet = midlet;
    }

    /**
     * Waits 25 seconds, then reports the MIDlet destroyed. An interrupt skips the exit.
     */
    public void run() {
        try {
            Thread.sleep(25000);
            App.getMidlet(midlet).notifyDestroyed();
        } catch (InterruptedException e) {
        }
    }
}
