/*
 * Provides the codec entries for message numbers 30 and 31 of the fixed-group exchange, each
 * pairing a number with a codec and a message class. setup hands its entries to MessageCodec.set
 * and returns whatever that call returns.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.Preconditions;

/**
 * Messages 30 and 31 as the fixed-group exchange reads them (RFC 4253 section 8).
 */
public class DiffieHellmanKeyExchangeMessages implements MessageCodec.EntryProvider {

    /**
     * One array is shared by every defaultMessages instance, codecs included. The reply codec at
     * 31 is built with a public-key codec and a signature codec.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(30, new SshMsgKexDhInitCodec(), SshMsgKexDhInit.class),
            new MessageCodec.Entry(31, new SshMsgKexDhReplyCodec(PublicKeys.initDefault(new PublicKeyCodec()),
                    Signatures.init(new SignatureCodec())), SshMsgKexDhReply.class),
    };

    public static DiffieHellmanKeyExchangeMessages defaultMessages() {
        return new DiffieHellmanKeyExchangeMessages(ENTRIES);
    }

    private final MessageCodec.Entry[] entries;

    /**
     * Keeps the varargs array as given, so an explicit array passed in stays shared with the
     * caller.
     */
    public DiffieHellmanKeyExchangeMessages(MessageCodec.Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec setup(MessageCodec messageCodec) {
        return messageCodec.set(entries);
    }
}
