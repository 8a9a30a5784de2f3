/*
 * Reads and writes the attributes response as a 32-bit request id followed by a file attribute
 * block, in the same order both ways. FileAttributesCodec owns the layout of the attribute block.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpAttrs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrsCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The id precedes the attributes on the wire, so swapping these two reads would misparse
        // the packet.
        int id = Uint32Codec.readValue(in);
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpAttrs(id, attributes);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast throws ClassCastException if the table ever routes a different message type to
        // this codec.
        SshFxpAttrs attrs = (SshFxpAttrs) message;
        Uint32Codec.writeValue(attrs.id, out);
        FileAttributesCodec.writeValue(attrs.attributes, out);
    }
}
