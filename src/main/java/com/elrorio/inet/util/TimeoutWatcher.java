package com.elrorio.inet.util;

/**
 * A thread that expires after a timeout in milliseconds (0: never by itself), or earlier when told by
 * the {@link ConnectAttempt} it watches.
 */
public class TimeoutWatcher extends Thread {

    private final long timeout;
    private volatile boolean expired;

    public TimeoutWatcher(boolean expired, long timeout) {
        this.expired = expired;
        this.timeout = timeout;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            // Waiting inside the same monitor as expire() means a notify sent before wait() is not
            // lost. The loop re-checks expired after every wakeup.
            synchronized (this) {
                long deadline = System.currentTimeMillis() + timeout;
                while (!expired) {
                    // With timeout 0, wait(0) blocks until expire() notifies.
                    long left = timeout > 0 ? deadline - System.currentTimeMillis() : 0;
                    if (timeout > 0 && left <= 0) {
                        break;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException ignore) {
        }
        // Reaching here by deadline or interrupt also counts as expired.
        expired = true;
    }

    public boolean isExpired() {
        return expired;
    }

    synchronized void expire() {
        expired = true;
        notifyAll();
    }
}
