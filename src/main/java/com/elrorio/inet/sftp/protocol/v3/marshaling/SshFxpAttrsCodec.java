/*
 * Encodes the SFTP v3 attributes response as a uint32 request id followed by a file-attribute
 * block, which FileAttributesCodec reads and writes.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpAttrs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrsCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Java evaluates arguments left to right, so the request id is read before the attribute
        // block.
        return new SshFxpAttrs(Uint32Codec.readValue(stream), FileAttributesCodec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // The cast limits this codec to SshFxpAttrs; any other message type makes it throw
        // ClassCastException.
        SshFxpAttrs attrs = (SshFxpAttrs) message;
        Uint32Codec.writeValue(attrs.id, stream);
        FileAttributesCodec.writeValue(attrs.attributes, stream);
    }
}
