package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * Checked wrapper thrown by EncryptionFactory's builder methods that keeps the underlying
 * exception as its cause.
 */
public class EncryptionFactory$OperationException extends Exception {

    public EncryptionFactory$OperationException(Exception cause) {
        super(cause);
    }
}
