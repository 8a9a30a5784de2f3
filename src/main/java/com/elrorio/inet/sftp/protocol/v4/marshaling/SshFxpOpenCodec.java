/*
 * Encodes and decodes an open request: a uint32 id, a UTF-8 filename, a uint32 flags word, then an
 * attributes block. FileOpenFlagsFormat converts the flags between the wire int and a
 * FileOpenFlags object.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpen;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpenCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String filename = StringCodec.readUtf8Value(in);
        // parse turns the raw int into a FileOpenFlags value and write uses format for the
        // reverse, so flags survive a round trip only as far as those two agree.
        FileOpenFlags flags = FileOpenFlagsFormat.parse(Uint32Codec.readValue(in));
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpOpen(id, filename, flags, attributes);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpOpen m = (SshFxpOpen) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeUtf8Value(m.filename, out);
        Uint32Codec.writeValue(FileOpenFlagsFormat.format(m.flags), out);
        // Attributes come after the flags, matching the read order.
        FileAttributesCodec.writeValue(m.attributes, out);
    }
}
