package com.elrorio.util.net.connection;

import com.elrorio.util.ProxyConfig;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;

/**
 * The name AftpFileTransfer uses for util.address.socket.DirectTransport, with its factory.
 */
public class DirectTransport extends com.elrorio.util.address.socket.DirectTransport {

    public static DirectTransport create(String host, int port, ProxyConfig timeout) {
        return new DirectTransport(new TransportSpec(new TransportAddress(host, port), timeout.toMillis()));
    }

    private DirectTransport(TransportSpec spec) {
        super(spec, null);
    }

}
