/*
 * Encodes and decodes an ignore message as a single SSH string of arbitrary bytes, through
 * StringCodec in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnoreCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The bytes go into the message exactly as read, and write sends them back as the same
        // single string field.
        byte[] data = StringCodec.readValue(in);
        return new SshMsgIgnore(data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast throws ClassCastException if any other message type is passed in.
        SshMsgIgnore msg = (SshMsgIgnore) message;
        StringCodec.writeValue(msg.data, out);
    }
}
