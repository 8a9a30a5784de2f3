/*
 * SFTP status codes; each constant keeps its protocol number in code.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

public enum StatusCode {
    SSH_FX_OK(0),
    SSH_FX_EOF(1),
    SSH_FX_NO_SUCH_PATH(10);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
