/*
 * Worker that delivers GPS location events to trip listeners away from the producer's thread.
 * Producers call enqueue: queued events pile up in a list, while any other event simply replaces
 * the single latest one. Each performTask pass waits up to a second, takes both kinds under the
 * pending lock, then delivers them outside it, dropping a latest event older than 1750 ms. When
 * nothing arrives for more than ten seconds while markActive is in force, the owner device is told
 * of a timeout.
 */
package unnamed;

import java.util.Vector;

final class LocationNotifier extends Worker {
    private final GpsDevice owner;
    private final Vector pending;
    private LocationEvent current;
    private final Vector listeners;
    /**
     * Time of the last event or reset, or -1 until the first idle pass. Guarded by the pending
     * lock.
     */
    private long lastActivity = -1;
    private boolean timeoutEnabled;

    public LocationNotifier(GpsDevice owner) {
        super("GPS notifier");
        this.owner = owner;
        pending = new Vector(5);
        listeners = new Vector(10);
    }

    public boolean performTask() {
        boolean timedOut = false;
        LocationEvent[] snapshot;
        LocationEvent currentCopy;
        synchronized (pending) {
            try {
                // Waits at most one second when nothing is pending, so the idle check runs even
                // when no events arrive.
                if (pending.isEmpty() && current == null) {
                    pending.wait(1000);
                }
            } catch (InterruptedException e) {
                return false;
            }
            if (!pending.isEmpty() || current != null) {
                snapshot = null;
                currentCopy = null;
            } else {
                // Idle path: the first pass only starts the clock. Later, once more than 10000 ms
                // pass without enqueue, clearPending or markActive, the clock restarts, and a
                // timeout is raised only if markActive came after the last markInactive.
                long now = System.currentTimeMillis();
                if (lastActivity == -1) {
                    lastActivity = now;
                } else if (now - lastActivity > 10000) {
                    lastActivity = now;
                    timedOut = timeoutEnabled;
                }
                snapshot = null;
                currentCopy = null;
            }
            if (!pending.isEmpty()) {
                snapshot = new LocationEvent[pending.size()];
                pending.copyInto(snapshot);
                pending.removeAllElements();
            }
            if (current != null) {
                currentCopy = new LocationEvent(current);
                current = null;
            }
        }
        long now = System.currentTimeMillis();
        // stale events are dropped, queued ones always go out
        if (currentCopy != null && now - currentCopy.timestamp < 1750) {
            dispatch(currentCopy);
        }
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                LocationEvent item = snapshot[i];
                if (item.queued || now - item.timestamp < 3500) {
                    dispatch(item);
                }
            }
        }
        if (timedOut) {
            owner.notifyTimeout();
        }
        return true;
    }

    void enqueue(LocationEvent item) {
        synchronized (pending) {
            lastActivity = System.currentTimeMillis();
            if (item.queued) {
                pending.addElement(item);
            } else {
                current = item;
            }
            pending.notify();
        }
    }

    /**
     * Copies the listener list while holding the Vector's own monitor, the same one its add and
     * remove use, so listeners may be added or removed during delivery. A listener that throws is
     * skipped and the rest still receive the event.
     */
    private void dispatch(LocationEvent item) {
        TripListener[] snapshot;
        synchronized (listeners) {
            snapshot = new TripListener[listeners.size()];
            listeners.copyInto(snapshot);
        }
        int i = 0;
        while (i < snapshot.length) {
            try {
                item.deliver(snapshot[i], owner);
                i++;
            } catch (Throwable e) {
                i++;
            }
        }
    }

    void addListener(TripListener listener) {
        listeners.addElement(listener);
    }

    void removeListener(TripListener listener) {
        listeners.removeElement(listener);
    }

    void clearPending() {
        synchronized (pending) {
            pending.removeAllElements();
            lastActivity = System.currentTimeMillis();
        }
    }

    void markActive() {
        synchronized (pending) {
            timeoutEnabled = true;
            lastActivity = System.currentTimeMillis();
        }
    }

    void markInactive() {
        synchronized (pending) {
            timeoutEnabled = false;
        }
    }

    protected boolean exceptionHandler(Throwable t) {
        return true;
    }
}
