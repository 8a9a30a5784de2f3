/*
 * Encodes and decodes the Diffie-Hellman init message, whose payload is the single mpint e, using
 * MpintCodec in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInitCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // e is passed on as read. Its range is not checked in this codec, and nothing after it is
        // consumed.
        BigInteger e = MpintCodec.readValue(in);
        return new SshMsgKexDhInit(e);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhInit msg = (SshMsgKexDhInit) message;
        MpintCodec.writeValue(msg.e, out);
    }
}
