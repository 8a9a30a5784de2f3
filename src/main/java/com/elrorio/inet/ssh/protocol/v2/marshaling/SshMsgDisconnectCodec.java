/*
 * Encodes and decodes the SSH_MSG_DISCONNECT body: a uint32 reason code, a UTF-8 description, then
 * a US-ASCII language tag, in the same order for read and write.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDisconnectCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The reason code is passed through without any check on its value.
        int reasonCode = Uint32Codec.readValue(in);
        String description = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgDisconnect(reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgDisconnect msg = (SshMsgDisconnect) message;
        Uint32Codec.writeValue(msg.reasonCode, out);
        StringCodec.writeUtf8Value(msg.description, out);
        // The charsets match read field for field; changing one side alone garbles that field.
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }
}
