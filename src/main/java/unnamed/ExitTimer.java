/*
 * Runnable that sleeps 25 seconds, then calls notifyDestroyed on the app's MIDlet; an interrupt
 * skips that call.
 */
package unnamed;

final class ExitTimer implements Runnable {
    private final App app;

    ExitTimer(App app) {
        this.app = app;
    }

    public void run() {
        try {
            Thread.sleep(25000);
            App.getMidlet(app).notifyDestroyed();
        } catch (InterruptedException e) {
        }
    }
}
