package unnamed;

/**
 * A thread that calls performTask again and again while it returns true. A paused worker waits
 * before each pass for runOnce (one pass) or resume (paused no more); a runOnce that arrives
 * during a pass is kept for the next one. killWorker ends the loop.
 */
public class Worker implements Runnable {
    private final Thread thread;
    private final Task task;
    private final WorkerHost host;
    private boolean paused;
    private boolean wakeUp;
    private volatile boolean killed;

    public Worker(String name) {
        this(null, name, null);
    }

    public Worker(String name, WorkerHost host) {
        this(null, name, host);
    }

    public Worker(Task task, String name, int priority) {
        this(task, name, null);
        setPriority(priority);
    }

    private Worker(Task task, String name, WorkerHost host) {
        this.thread = new Thread(this, name);
        this.task = task;
        this.host = host;
    }

    public void start() {
        thread.start();
    }

    public final void setPriority(int priority) {
        thread.setPriority(priority);
    }

    public final String getName() {
        return thread.getName();
    }

    public void run() {
        boolean again = true;
        while (again && !killed) {
            synchronized (this) {
                while (paused && !wakeUp && !killed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                wakeUp = false;
            }
            if (killed) {
                return;
            }
            try {
                again = performTask();
            } catch (Throwable t) {
                again = exceptionHandler(t);
            }
        }
    }

    /**
     * One pass of work. The default runs the task given to the constructor.
     */
    public boolean performTask() {
        return task != null && task.performTask();
    }

    /**
     * Called when a pass throws; true keeps the worker running. The host, if any, is told.
     */
    protected boolean exceptionHandler(Throwable t) {
        if (host != null) {
            host.workerFailed(this, t);
        }
        return false;
    }

    public synchronized void pauseWorker() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void runOnce() {
        wakeUp = true;
        notifyAll();
    }

    /**
     * Ends the loop after the current pass and interrupts a wait inside it.
     */
    public void killWorker() {
        killed = true;
        synchronized (this) {
            notifyAll();
        }
        thread.interrupt();
    }
}
