package com.elrorio.inet.value;

/**
 * SOCKS 5 reply codes (RFC 1928 section 6).
 */
public enum MessageType {

    /**
     * Only the success code 0 has a constant. Other reply codes stay plain ints.
     */
    SUCCEEDED(0);

    public final int code;

    MessageType(int code) {
        this.code = code;
    }
}
