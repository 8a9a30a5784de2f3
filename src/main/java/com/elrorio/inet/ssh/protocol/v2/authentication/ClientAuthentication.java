package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;

/**
 * SSH client authentication method (RFC 4252), applied on a transport connection whose
 * <code>ssh-userauth</code> service is accepted.
 */
public interface ClientAuthentication {

    /**
     * Authenticate for the named service.
     *
     * @throws InvalidCredentialsException when the server refuses the credentials
     */
    void applyTo(TransportConnection connection, String serviceName) throws Exception;

    /**
     * Signals a refusal by the server, as distinct from protocol errors.
     * ComponentClientAuthentication moves on only for this type.
     */
    class InvalidCredentialsException extends Exception {

        public InvalidCredentialsException() {
        }
    }
}
