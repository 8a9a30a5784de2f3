/*
 * Shared base for client authentication methods. Subclasses call init to register the common
 * failure, success and banner messages on the session's codec. They read replies through receive,
 * which records and skips any banner, and finish with assertSuccess, which turns the final reply
 * into success or an exception. The banner fields therefore hold the last banner seen during the
 * exchange, or null if none arrived.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.ChannelException;

public abstract class AbstractClientAuthentication implements ClientAuthentication {

    public static int flag;

    protected final MessageCodec.EntryProvider codecEntryProvider;
    protected String banner;
    protected String bannerLanguageTag;

    /**
     * The entry provider is kept for subclasses, which register their method-specific messages
     * with it; null is rejected.
     */
    protected AbstractClientAuthentication(MessageCodec.EntryProvider codecEntryProvider) {
        Preconditions.checkNotNull(codecEntryProvider);
        this.codecEntryProvider = codecEntryProvider;
    }

    protected void init(TransportConnection connection) {
        AuthenticationMessages.init(connection.session().messageCodec);
    }

    /**
     * Next message of the authentication exchange; banners are kept and skipped.
     */
    protected Message receive(TransportConnection connection) throws ChannelException {
        for (; ; ) {
            Message message = connection.read();
            if (!(message instanceof SshMsgUserAuthBanner)) {
                return message;
            }
            banner = ((SshMsgUserAuthBanner) message).message;
            bannerLanguageTag = ((SshMsgUserAuthBanner) message).languageTag;
        }
    }

    /**
     * A failure reply becomes InvalidCredentialsException, so a combining authentication can move
     * on to another method. Any other non-success message is treated as a protocol error and
     * reported with its text.
     */
    protected void assertSuccess(Message message) throws Exception {
        if (message instanceof SshMsgUserAuthFailure) {
            throw new InvalidCredentialsException();
        }
        if (!(message instanceof SshMsgUserAuthSuccess)) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
