/*
 * Provides the codec entries for message numbers 30 to 34 used by the group exchange, pairing each
 * number with a codec and a message class, and installs them with MessageCodec.set in setup.
 * Numbers 30 and 31 also appear in DiffieHellmanKeyExchangeMessages bound to other classes, so the
 * two providers give the same numbers different readings.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexGroupCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestOldCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.Preconditions;

/**
 * Messages 30 to 34 as the group exchange reads them (RFC 4419 section 5).
 */
public class DiffieHellmanKeyGroupExchangeMessages implements MessageCodec.EntryProvider {

    /**
     * Number 30 uses the RequestOld codec and 34 uses the Request codec. The reply at 33 is built
     * with a public-key codec and a signature codec.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(30, new SshMsgKexDhGexRequestOldCodec(), SshMsgKexDhGexRequestOld.class),
            new MessageCodec.Entry(31, new SshMsgKexDhGexGroupCodec(), SshMsgKexDhGexGroup.class),
            new MessageCodec.Entry(32, new SshMsgKexDhGexInitCodec(), SshMsgKexDhGexInit.class),
            new MessageCodec.Entry(33, new SshMsgKexDhGexReplyCodec(PublicKeys.initDefault(new PublicKeyCodec()),
                    Signatures.init(new SignatureCodec())), SshMsgKexDhGexReply.class),
            new MessageCodec.Entry(34, new SshMsgKexDhGexRequestCodec(), SshMsgKexDhGexRequest.class),
    };

    /**
     * Each call returns a new wrapper around the one static ENTRIES array, so all default
     * instances share those codec objects.
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages() {
        return new DiffieHellmanKeyGroupExchangeMessages(ENTRIES);
    }

    private final MessageCodec.Entry[] entries;

    /**
     * The varargs array is stored without copying, and setup passes that same array to
     * MessageCodec.set each time it runs.
     */
    public DiffieHellmanKeyGroupExchangeMessages(MessageCodec.Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec setup(MessageCodec messageCodec) {
        return messageCodec.set(entries);
    }
}
