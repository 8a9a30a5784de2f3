/*
 * Encodes and decodes a status reply: a uint32 id, a uint32 status code, a UTF-8 message text,
 * then a language tag, in the same order both ways.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatusCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        int code = Uint32Codec.readValue(in);
        String message = StringCodec.readUtf8Value(in);
        // The language tag uses US-ASCII while the message text above uses UTF-8; read and write
        // must keep these encodings paired.
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshFxpStatus(id, code, message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpStatus m = (SshFxpStatus) message;
        Uint32Codec.writeValue(m.id, out);
        Uint32Codec.writeValue(m.code, out);
        StringCodec.writeUtf8Value(m.message, out);
        StringCodec.writeUsAsciiValue(m.languageTag, out);
    }
}
