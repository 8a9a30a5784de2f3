/*
 * Records the hostname of a connection that was made; accept calls connected on the given
 * listener, and toString prints the class name with the hostname in brackets.
 */
package com.elrorio.inet.ftp;

public class FtpConnectedEvent extends FtpEvent {
    private final String hostname;

    public FtpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.connected(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + hostname + "]";
    }
}
