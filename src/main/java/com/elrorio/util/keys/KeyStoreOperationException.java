/*
 * Checked exception that KeyStoreUtils uses to wrap any failed key store operation, so callers
 * only need to handle one type.
 */
package com.elrorio.util.keys;

public class KeyStoreOperationException extends Exception {

    
    public KeyStoreOperationException() {
    }

    
    public KeyStoreOperationException(String message) {
        super(message);
    }

    
    public KeyStoreOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    
    /**
     * Takes the cause's message, or its toString when the message is null, so the wrapper has a
     * message even when the cause has none.
     */
    public KeyStoreOperationException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
