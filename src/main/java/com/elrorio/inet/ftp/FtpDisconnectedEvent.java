/*
 * Records the hostname that was disconnected from; accept calls disconnected on the listener, a
 * separate callback from connectionLost, and toString shows the hostname.
 */
package com.elrorio.inet.ftp;

public class FtpDisconnectedEvent extends FtpEvent {
    private final String hostname;

    public FtpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.disconnected(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + hostname + "]";
    }
}
