/*
 * Encodes and decodes the SSH_MSG_CHANNEL_DATA body: a uint32 recipient channel followed by the
 * data as an SSH string, which is a length-prefixed byte block. The message number byte is not
 * handled here.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int recipientChannel = Uint32Codec.readValue(in);
        // Kept as raw bytes with no charset decoding, since channel data may be binary.
        byte[] data = StringCodec.readValue(in);
        return new SshMsgChannelData(recipientChannel, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgChannelData msg = (SshMsgChannelData) message;
        Uint32Codec.writeValue(msg.recipientChannel, out);
        // Written in the same order read consumes, channel then data.
        StringCodec.writeValue(msg.data, out);
    }
}
