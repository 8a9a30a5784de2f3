package com.elrorio.inet.value;

/**
 * SOCKS 5 authentication methods (RFC 1928 section 3).
 */
public enum ResultCodes {

    /**
     * Only methods 0 and 2 have constants.
     */
    NO_AUTHENTICATION(0),
    USERNAME_PASSWORD(2);

    public final int code;

    ResultCodes(int code) {
        this.code = code;
    }
}
