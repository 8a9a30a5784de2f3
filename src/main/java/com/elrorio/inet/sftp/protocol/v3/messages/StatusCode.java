/*
 * Pairs each status constant with the fixed integer sent on the wire, read back through the public
 * code field.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

public enum StatusCode {
    SSH_FX_OK(0),
    SSH_FX_EOF(1),
    SSH_FX_NO_SUCH_FILE(2),
    SSH_FX_PERMISSION_DENIED(3);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
