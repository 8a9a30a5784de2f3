/*
 * Maps server error reports to four constants, falling back to FAILURE for any code or name
 * outside them.
 */
package com.elrorio.inet.aftp.protocol.model;

/**
 * Error reported by the server: by name (v2) or by code (v3).
 */
public enum ErrorCode {
    FAILURE(0), NO_SUCH_FILE(1), PERMISSION_DENIED(2), AUTHENTICATION_FAILED(3);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public static ErrorCode fromCode(int code) {
        for (ErrorCode error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return FAILURE;
    }

    /**
     * Matching is exact and case-sensitive against the constant name, so no_such_file or null
     * gives FAILURE.
     */
    public static ErrorCode fromName(String name) {
        for (ErrorCode error : values()) {
            if (error.name().equals(name)) {
                return error;
            }
        }
        return FAILURE;
    }
}
