package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Extended data type codes (RFC 4254 section 5.2).
 */
public enum DataType {

    /**
     * code is the wire value of data_type_code.
     */
    SSH_EXTENDED_DATA_STDERR(1);

    public final int code;

    DataType(int code) {
        this.code = code;
    }
}
