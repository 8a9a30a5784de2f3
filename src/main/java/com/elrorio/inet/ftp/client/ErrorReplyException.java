package com.elrorio.inet.ftp.client;

import com.elrorio.inet.ftp.client.protocol.messages.ErrorReply;

public class ErrorReplyException extends FtpException {

    private static final long serialVersionUID = 2415814573945979712L;

    public final ErrorReply reply;

    public ErrorReplyException(ErrorReply reply) {
        this.reply = reply;
    }

}
