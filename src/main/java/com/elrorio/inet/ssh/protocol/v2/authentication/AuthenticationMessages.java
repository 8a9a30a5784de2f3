/*
 * Holds the codec entries for the three replies shared by every authentication method, and a
 * helper that sets them on a session's message codec. The class is a static holder and cannot be
 * instantiated.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

/**
 * The messages every authentication method uses (RFC 4252): failure, success and banner.
 */
public class AuthenticationMessages {

    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(51, new SshMsgUserAuthFailureCodec(), SshMsgUserAuthFailure.class),
            new MessageCodec.Entry(52, new SshMsgUserAuthSuccessCodec(), SshMsgUserAuthSuccess.class),
            new MessageCodec.Entry(53, new SshMsgUserAuthBannerCodec(), SshMsgUserAuthBanner.class),
    };

    /**
     * Returns what MessageCodec.set returns, so it can be chained like the other set calls on a
     * codec.
     */
    public static MessageCodec init(MessageCodec messageCodec) {
        return messageCodec.set(ENTRIES);
    }

    private AuthenticationMessages() {
    }
}
