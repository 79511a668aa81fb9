/*
 * Lets one thread wait, with a timeout, until another thread calls signal. A signal is consumed by
 * the next await, and a signal sent before the wait begins releases that wait immediately. The
 * notified flag records whether the most recent await ended because of a signal rather than a
 * timeout.
 */
package app.util;

public class SignalLatch {
    private final Object lock = new Object();
    private volatile boolean signaled = false;
    /**
     * Read by callers after await returns to tell a signal apart from a timeout.
     */
    public boolean notified = false;

    public SignalLatch(boolean initialState) {
        signaled = initialState;
    }

    public void reset() {
        signaled = false;
        notified = false;
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            notified = true;
            lock.notify();
        }
    }

    public void await(long milliseconds) throws InterruptedException {
        synchronized (lock) {
            // A signal that arrived before this call counts at once, and no wait happens.
            notified = signaled;
            if (!signaled) {
                lock.wait(milliseconds);
                // When no signal came, notified is left false so callers can tell a timeout from a
                // signal.
                if (!signaled) {
                    notified = false;
                }
            }
            // Clearing the flag means each signal releases only one await.
            signaled = false;
        }
    }
}
