/*
 * Supplies the codec entries the keyboard-interactive method needs. METHOD_ENTRIES maps the method
 * name inside the user-auth request to its codec, and ENTRIES maps message numbers to codecs. An
 * instance sets a chosen entry array on a session's codec when an authentication calls setup.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoResponseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestKeyboardInteractiveCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.util.Preconditions;

/**
 * Codec mappings of the <code>keyboard-interactive</code> method (RFC 4256): the request (50), the info request (60)
 * and the info response (61).
 */
public class KeyboardInteractiveMessages implements MessageCodec.EntryProvider {

    public static final SshMsgUserAuthRequestCodec.Entry[] METHOD_ENTRIES = {
            new SshMsgUserAuthRequestCodec.Entry("keyboard-interactive",
                new SshMsgUserAuthRequestKeyboardInteractiveCodec(), SshMsgUserAuthRequestKeyboardInteractive.class),
    };

    /**
     * Message 50 is the generic user-auth request; it is decoded through METHOD_ENTRIES, so the
     * method name in the request picks the keyboard-interactive codec.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES),
                SshMsgUserAuthRequestKeyboardInteractive.class),
            new MessageCodec.Entry(60, new SshMsgUserAuthInfoRequestCodec(), SshMsgUserAuthInfoRequest.class),
            new MessageCodec.Entry(61, new SshMsgUserAuthInfoResponseCodec(), SshMsgUserAuthInfoResponse.class),
    };

    /**
     * Builds one array with the common authentication entries first and the keyboard-interactive
     * ones after. For example, 3 + 3 gives 6 entries, for numbers 51, 52, 53, 50, 60 and 61.
     */
    public static KeyboardInteractiveMessages defaultMessages() {
        MessageCodec.Entry[] entries = new MessageCodec.Entry[AuthenticationMessages.ENTRIES.length + ENTRIES.length];
        System.arraycopy(AuthenticationMessages.ENTRIES, 0, entries, 0, AuthenticationMessages.ENTRIES.length);
        System.arraycopy(ENTRIES, 0, entries, AuthenticationMessages.ENTRIES.length, ENTRIES.length);
        return new KeyboardInteractiveMessages(entries);
    }

    private final MessageCodec.Entry[] entries;

    /**
     * The varargs array is used as passed; null is rejected.
     */
    public KeyboardInteractiveMessages(MessageCodec.Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec setup(MessageCodec messageCodec) {
        return messageCodec.set(entries);
    }
}
