/*
 * Encodes and decodes the unimplemented message, whose only field is the uint32 sequence number of
 * the packet being rejected, through Uint32Codec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplementedCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The number is kept as a Java int in both directions, just as Uint32Codec hands it over.
        int packetSequenceNumber = Uint32Codec.readValue(in);
        return new SshMsgUnimplemented(packetSequenceNumber);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUnimplemented msg = (SshMsgUnimplemented) message;
        Uint32Codec.writeValue(msg.packetSequenceNumber, out);
    }
}
