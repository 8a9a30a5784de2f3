/*
 * Encodes and decodes an SFTP version 3 OPENDIR request, which is only a request id as a uint32
 * and a directory path as a UTF-8 string. write casts its argument, so passing any other message
 * type throws ClassCastException.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpendir;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpendirCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        return new SshFxpOpendir(id, path);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpOpendir m = (SshFxpOpendir) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeUtf8Value(m.path, out);
    }
}
