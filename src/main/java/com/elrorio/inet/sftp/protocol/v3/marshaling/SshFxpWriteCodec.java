/*
 * Converts a write request between its wire form and SshFxpWrite: request id, handle bytes, 64-bit
 * file offset, then the data as a length-prefixed byte string. read builds the message from whole
 * arrays, while write sends only a slice of the message's data buffer.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWriteCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        byte[] handle = StringCodec.readValue(in);
        long offset = Uint64Codec.readValue(in);
        byte[] data = StringCodec.readValue(in);
        return new SshFxpWrite(id, handle, offset, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpWrite m = (SshFxpWrite) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeValue(m.handle, out);
        Uint64Codec.writeValue(m.offset, out);
        // only the used part of the caller's buffer goes out
        Uint32Codec.writeValue(m.dataLength, out);
        // Example: with dataOffset 4 and dataLength 10, write sends length 10 and then buffer
        // bytes 4 through 13. read decodes this field with StringCodec.readValue, so the pair must
        // keep that string layout.
        out.write(m.data, m.dataOffset, m.dataLength);
    }
}
