/*
 * Encodes and decodes the group message of the Diffie-Hellman group exchange: the prime p followed
 * by the generator g, each as an mpint through MpintCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhGexGroupCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // Order matters here: p is always the first mpint and g the second. Write emits them in
        // the same order, so a written message reads back with the fields in their places.
        BigInteger p = MpintCodec.readValue(in);
        BigInteger g = MpintCodec.readValue(in);
        return new SshMsgKexDhGexGroup(p, g);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhGexGroup msg = (SshMsgKexDhGexGroup) message;
        MpintCodec.writeValue(msg.p, out);
        MpintCodec.writeValue(msg.g, out);
    }
}
