/*
 * Combines several authentication methods into one by delegating to each in array order on the
 * same connection.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

/**
 * Tries the given authentications in turn until one succeeds; when every one is refused, the last refusal is thrown.
 */
public class ComponentClientAuthentication implements ClientAuthentication {

    private final ClientAuthentication[] authentications;

    /**
     * The array is stored as given, without a copy.
     */
    public ComponentClientAuthentication(ClientAuthentication... authentications) {
        Preconditions.checkNotNull(authentications);
        this.authentications = authentications;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // Preset so that an empty array still ends in InvalidCredentialsException rather than in
        // silent success.
        Exception failure = new InvalidCredentialsException();
        for (ClientAuthentication authentication : authentications) {
            try {
                authentication.applyTo(connection, serviceName);
                return;
            } catch (InvalidCredentialsException e) {
                failure = e;
            }
        }
        throw failure;
    }

    @Override
    public String toString() {
        return "ComponentClientAuthentication{authentications=" + Arrays.toString(authentications) + '}';
    }
}
