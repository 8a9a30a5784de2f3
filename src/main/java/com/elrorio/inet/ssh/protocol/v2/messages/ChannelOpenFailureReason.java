package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Channel open failure reason codes (RFC 4254 section 5.1).
 */
public enum ChannelOpenFailureReason {

    /**
     * code is the value sent on the wire in the failure message.
     */
    SSH_OPEN_UNKNOWN_CHANNEL_TYPE(3);

    public final int code;

    ChannelOpenFailureReason(int code) {
        this.code = code;
    }
}
