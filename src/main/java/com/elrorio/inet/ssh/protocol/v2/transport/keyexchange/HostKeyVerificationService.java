package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.PublicKey;

/**
 * Decides whether the host key a server presents in the key exchange is accepted; throws if not.
 */
public interface HostKeyVerificationService extends Serializable {

    /** Accepts every host key. */
    HostKeyVerificationService NULL = (address, key) -> { };

    /**
     * A normal return accepts the key. Because the interface is Serializable, lambdas such as NULL
     * serialize too.
     */
    void assertKeyValid(InetAddress address, PublicKey hostKey) throws Exception;
}
