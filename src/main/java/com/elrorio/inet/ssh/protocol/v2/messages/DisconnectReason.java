/*
 * Names three SSH disconnect reasons, each carrying its numeric wire value in code.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Disconnection reason codes (RFC 4253 section 11.1).
 */
public enum DisconnectReason {

    PROTOCOL_ERROR(2),
    KEY_EXCHANGE_FAILED(3),
    BY_APPLICATION(11);

    public final int code;

    DisconnectReason(int code) {
        this.code = code;
    }
}
