/*
 * Encodes and decodes an SFTP version 3 READ request: the request id, the file handle, the
 * starting offset as a uint64 and the byte count as a uint32.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The handle is read and written as raw bytes, not UTF-8, because it is an opaque token
        // that the server issued.
        byte[] handle = StringCodec.readValue(in);
        long offset = Uint64Codec.readValue(in);
        int length = Uint32Codec.readValue(in);
        return new SshFxpRead(id, handle, offset, length);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpRead m = (SshFxpRead) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeValue(m.handle, out);
        Uint64Codec.writeValue(m.offset, out);
        Uint32Codec.writeValue(m.length, out);
    }
}
