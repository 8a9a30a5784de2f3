/*
 * Reads and writes the channel-open failure payload: the recipient channel and reason code as
 * uint32, then a description string and a language tag string. read and write use the same field
 * order, so a written message reads back field for field.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {

        int recipientChannel = Uint32Codec.readValue(in);
        int reasonCode = Uint32Codec.readValue(in);
        // The description is decoded as UTF-8, while the language tag that follows is read as
        // US-ASCII, and write uses the same two encodings.
        String description = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);

        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description, languageTag);

    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {

        SshMsgChannelOpenFailure msg = (SshMsgChannelOpenFailure) message;

        Uint32Codec.writeValue(msg.recipientChannel, out);
        Uint32Codec.writeValue(msg.reasonCode, out);
        StringCodec.writeUtf8Value(msg.description, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);

    }

}
