/*
 * Thrown when the server answers a request with an error response; reply holds that error code,
 * stored without a null check.
 */
package com.elrorio.inet.ftp.client;

import com.elrorio.inet.aftp.protocol.model.ErrorCode;

public class ErrorReplyException extends FtpException {

    private static final long serialVersionUID = 2415814573945979712L;

    public final ErrorCode reply;

    public ErrorReplyException(ErrorCode reply) {
        this.reply = reply;
    }

}
