/*
 * Records the hostname whose connection was lost; accept routes the event to connectionLost on the
 * listener, which is a separate callback from the one used for an ordinary disconnect.
 */
package com.elrorio.inet.ftp;

public class FtpConnectionLostEvent extends FtpEvent {
    private final String hostname;

    public FtpConnectionLostEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.connectionLost(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + hostname + "]";
    }
}
