/*
 * Base lifecycle implementation that tracks a ServiceState and calls subclass hooks around each
 * transition. start moves the service to RUNNING only after actualStart succeeds. stop returns a
 * running service to INITIAL and calls actualStop. dispose stops the service if needed, marks it
 * DISPOSED for good and then calls onDispose. The transitions and isRunning are synchronized on
 * the instance, so the hooks run while that lock is held.
 */
package com.elrorio.util.lifecycle;

/**
 * Abstract Service implementation.
 *
 * @param <T> service resource class parameter
 * @see Service
 */
public abstract class AbstractService<T> implements Service<T> {
    protected ServiceState state = ServiceState.INITIAL;
    protected T resource;
    private static final String DISPOSED_ERROR = decode("");
    private static final String TO_STRING_PREFIX = decode("");
    private static final String RUNNING_ERROR = decode("");

    // Reverses the XOR encoding of string literals in this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected AbstractService() {
    }

    @Override
    public synchronized boolean isRunning() {
        return state == ServiceState.RUNNING;
    }

    @Override
    public synchronized void start(T resource) throws LifecycleException {
        // A running or disposed service is rejected before resource is touched, so a second start
        // never replaces the resource of a live service.
        checkNotRunning();
        checkNotDisposed();

        this.resource = resource;

        try {
            // State changes only after actualStart returns, so a failing start leaves the service
            // not running. Any Throwable, Errors included, reaches the caller as a
            // LifecycleException, and one that already is a LifecycleException is passed on
            // unchanged.
            actualStart();
            state = ServiceState.RUNNING;
        } catch (Throwable e) {
            throw LifecycleException.wrap(e);
        }
    }

    @Override
    public synchronized void stop() {
        if (isRunning()) {
            // State is reset before actualStop runs, so isRunning already reports false inside the
            // hook.
            state = ServiceState.INITIAL;
            actualStop();
        }
    }

    @Override
    public synchronized void dispose() {
        if (state != ServiceState.DISPOSED) {
            if (state == ServiceState.RUNNING) {
                stop();
            }
            state = ServiceState.DISPOSED;
            onDispose();
        }
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + state + '}';
    }

    protected void actualStart() throws Exception {
    }

    protected void actualStop() {
    }

    protected void onDispose() {
    }

    protected void checkNotRunning() throws LifecycleException {
        if (isRunning()) {
            throw new LifecycleException(RUNNING_ERROR);
        }
    }

    protected void checkNotDisposed() throws LifecycleException {
        if (state == ServiceState.DISPOSED) {
            throw new LifecycleException(DISPOSED_ERROR);
        }
    }
}
