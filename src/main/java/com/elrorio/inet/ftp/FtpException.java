/*
 * Checked FTP exception; its three constructors pass a message, a cause, or both straight to
 * Exception.
 */
package com.elrorio.inet.ftp;

public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }

    public FtpException(Throwable cause) {
        super(cause);
    }
}
