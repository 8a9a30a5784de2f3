/*
 * The checked exception for every transfer failure. wrap turns any Throwable into one without
 * wrapping an existing one a second time.
 */
package com.elrorio.filetransfer;

public class FileTransferException extends Exception {

    /**
     * Returns the cause itself when it already is a FileTransferException or a subtype, so denied
     * and authentication failures keep their class.
     */
    public static FileTransferException wrap(Throwable cause) {
        return cause instanceof FileTransferException ? (FileTransferException) cause : new FileTransferException(cause);
    }

    public FileTransferException() {
    }

    public FileTransferException(String message) {
        super(message);
    }

    public FileTransferException(Throwable cause) {
        // The message falls back to cause.toString() when getMessage() is null. For example, new
        // IOException() gives "java.io.IOException". A null cause throws NullPointerException.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
