/*
 * Encodes and decodes a stat-by-handle request, which is a uint32 request id followed by the
 * opaque handle as a length-prefixed SSH string. read and write use the same field order.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpFstat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstatCodec implements com.elrorio.util.stream.Codec<Message> {

    public SshFxpFstatCodec() {
    }

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // Kept as bytes so the handle returns to the server unchanged, whatever its contents.
        byte[] handle = StringCodec.readValue(in);
        return new SshFxpFstat(id, handle);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // A message of any other type fails here with ClassCastException.
        SshFxpFstat m = (SshFxpFstat) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeValue(m.handle, out);
    }
}
