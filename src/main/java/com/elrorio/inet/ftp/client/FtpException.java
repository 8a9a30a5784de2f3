/*
 * Exception used for every client failure; wrap turns any throwable into one while keeping
 * existing FtpException subclasses as they are.
 */
package com.elrorio.inet.ftp.client;

import com.elrorio.util.lifecycle.LifecycleException;

public class FtpException extends LifecycleException {

    private static final long serialVersionUID = 4093673472668150553L;

    public static FtpException wrap(Throwable e) {
        // An existing FtpException, such as ErrorReplyException, comes back as the same instance,
        // so catch blocks rethrow without wrapping twice.
        if (!(e instanceof FtpException)) {
            return new FtpException(e);
        }
        return (FtpException) e;
    }

    public FtpException() {
    }
    public FtpException(String message) {
        super(message);
    }
    public FtpException(String message, Throwable e) {
        super(message, e);
    }
    /**
     * Uses the cause's message, or its toString when that message is null, so the wrapper carries
     * text.
     */
    public FtpException(Throwable e) {
        super(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
