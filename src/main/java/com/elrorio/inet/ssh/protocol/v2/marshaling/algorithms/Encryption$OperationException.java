/*
 * Checked wrapper thrown by Encryption.apply that keeps the underlying exception as its cause.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

public class Encryption$OperationException extends Exception {

    public Encryption$OperationException(Exception cause) {
        super(cause);
    }
}
