package com.elrorio.inet.kex;

import java.io.IOException;

public class KexException extends IOException {

    private static final long serialVersionUID = -3430195160853821261L;

    public static KexException wrap(final Throwable cause) throws KexException {
        KexException result;
        if (!ExchangeKeys.enabled && !(cause instanceof KexException)) {
            result = new KexException(cause);
        } else {
            result = (KexException) cause;
        }
        throw result;
    }

    public KexException() {
    }

    public KexException(final String message) {
        super(message);
    }

    public KexException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public KexException(final Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
