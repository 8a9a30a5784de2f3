/*
 * A FileTransferException subtype built from either a message or a cause.
 */
package com.elrorio.filetransfer;

public class OperationException extends FileTransferException {

    public OperationException(String message) {
        super(message);
    }

    public OperationException(Throwable cause) {
        super(cause);
    }
}
