/*
 * Encodes and decodes the body of an SFTP version 3 MKDIR message: the request id as a uint32, the
 * path as a UTF-8 string, then the attributes through FileAttributesCodec. read and write use the
 * same field order, and the two sides must keep it to parse each other.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpMkdir;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdirCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpMkdir(id, path, attributes);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Because of this cast, write accepts only SshFxpMkdir; any other Message throws
        // ClassCastException.
        SshFxpMkdir m = (SshFxpMkdir) message;
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeUtf8Value(m.path, out);
        FileAttributesCodec.writeValue(m.attributes, out);
    }
}
