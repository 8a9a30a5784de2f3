package com.elrorio.util.lifecycle;

/**
 * This interface describes lifecycle of any service
 * that has to be started and stopped.
 * Service has three states:
 * INITIAL state returned from constructor,
 * RUNNING state (started), after successful call to start() method,
 * DISPOSED the final state, not possible to start it again.
 * `isRunning` method return true if the service is in the RUNNING state.
 * Stopping a running service returns it to the INITIAL state;
 * dispose() is not called in this case.
 * Disposing a service calls stop() method if the service is RUNNING, changes
 * state to DISPOSED, then calls onDispose() method.
 *
 * @see AbstractService
 */
public interface Service<T> {
    boolean isRunning();

    /**
     * Starts the service using resource.<br>
     *
     * @param resource service resource
     * @throws LifecycleException if the service is already running, is disposed or fails to start
     */
    void start(T resource) throws LifecycleException;

    /**
     * Stops the service.
     * This method declares no checked exceptions.
     */
    void stop();

    /**
     * Disposes the service, stopping it first if it is running.
     */
    void dispose();
}
