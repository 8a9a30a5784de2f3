/*
 * One constant, SUCCESS, carrying the integer code 0 in a public final field.
 */
package com.elrorio.inet.value;

/**
 * RFC 1929 status codes.
 */
public enum ReplyCodes {

    SUCCESS(0);

    public final int code;

    ReplyCodes(int code) {
        this.code = code;
    }
}
