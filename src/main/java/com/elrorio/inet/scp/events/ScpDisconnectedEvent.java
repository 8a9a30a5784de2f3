/*
 * Event telling listeners that an Scp client has disconnected, carrying the host and port.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpDisconnectedEvent extends ScpEvent {

    public final String host;
    public final int port;

    public ScpDisconnectedEvent(Scp source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    @Override
    public void accept(ScpEventListener listener) {
        // Double dispatch: routes this event to the listener's disconnected method, so callers
        // need no type checks.
        listener.disconnected(this);
    }

    @Override
    public String toString() {
        return "ScpDisconnectedEvent{host='" + host + "', port=" + port + '}';
    }
}
