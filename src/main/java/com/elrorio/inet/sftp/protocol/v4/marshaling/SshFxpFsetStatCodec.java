/*
 * Encodes and decodes a set-attributes-by-handle request as a uint32 id, a handle string and an
 * attributes block. The order is the same in both directions, so a written message reads back
 * field for field.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpFsetStat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetStatCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // Kept as raw bytes with no character decoding, unlike the path strings read elsewhere as
        // UTF-8.
        byte[] handle = StringCodec.readValue(in);
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpFsetStat(id, handle, attributes);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Any other message type fails here with ClassCastException before anything is written.
        SshFxpFsetStat m = (SshFxpFsetStat) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeValue(m.handle, out);
        FileAttributesCodec.writeValue(m.attributes, out);
    }
}
