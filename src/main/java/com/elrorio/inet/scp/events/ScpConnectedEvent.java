/*
 * Event telling listeners that an Scp client has connected, carrying the host and port.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpConnectedEvent extends ScpEvent {

    public final String host;
    public final int port;

    public ScpConnectedEvent(Scp source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    @Override
    public void accept(ScpEventListener listener) {
        // Double dispatch: routes this event to the listener's connected method, so callers need
        // no type checks.
        listener.connected(this);
    }

    @Override
    public String toString() {
        return "ScpConnectedEvent{host='" + host + "', port=" + port + '}';
    }
}
