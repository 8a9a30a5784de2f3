/*
 * Encodes and decodes the SSH_MSG_CHANNEL_EXTENDED_DATA body: uint32 recipient channel, uint32
 * data type code, then the data as a length-prefixed SSH string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelExtendedDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int recipientChannel = Uint32Codec.readValue(in);
        // The data type code is passed through without any check on its value.
        int dataTypeCode = Uint32Codec.readValue(in);
        byte[] data = StringCodec.readValue(in);
        return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgChannelExtendedData msg = (SshMsgChannelExtendedData) message;
        Uint32Codec.writeValue(msg.recipientChannel, out);
        Uint32Codec.writeValue(msg.dataTypeCode, out);
        // Write order mirrors read order field for field; changing either side alone breaks the
        // wire format.
        StringCodec.writeValue(msg.data, out);
    }
}
