/*
 * Encodes and decodes a read-directory request, a uint32 id followed by a binary handle string, in
 * the same order both ways.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReaddir;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddirCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // Raw bytes with no character decoding, so the handle passes through unchanged.
        byte[] handle = StringCodec.readValue(in);
        return new SshFxpReaddir(id, handle);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpReaddir m = (SshFxpReaddir) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeValue(m.handle, out);
    }
}
