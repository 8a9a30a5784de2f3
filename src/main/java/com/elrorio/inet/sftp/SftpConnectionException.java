/*
 * An SftpException for connection failures; when built from a cause alone, it takes the cause's
 * message, or the cause's toString() if that message is null.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Exposed;

@Exposed
public class SftpConnectionException extends SftpException {

    public SftpConnectionException(String message) {
        super(message);
    }

    public SftpConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SftpConnectionException(Throwable cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
