/*
 * A request the server refused, with its SFTP status code.
 */
package com.elrorio.inet.sftp;

public class RequestException extends SftpException {
    public final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }
}
