/*
 * Encodes and decodes a name reply: a uint32 id, a uint32 entry count, then for each entry a UTF-8
 * filename followed by its attributes block.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpNameCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The count sizes the array before any entry is read; a count of 2 means two
        // filename/attribute pairs follow. A negative decoded count makes array creation throw
        // NegativeArraySizeException.
        NameEntry[] entries = new NameEntry[Uint32Codec.readValue(in)];
        for (int i = 0; i < entries.length; i++) {
            String filename = StringCodec.readUtf8Value(in);
            entries[i] = new NameEntry(filename, FileAttributesCodec.readValue(in));
        }
        return new SshFxpName(id, entries);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpName m = (SshFxpName) message;
        Uint32Codec.writeValue(m.id, out);
        // The count comes from the array length, so it always matches the number of pairs written
        // after it.
        Uint32Codec.writeValue(m.entries.length, out);
        for (NameEntry entry : m.entries) {
            StringCodec.writeUtf8Value(entry.filename, out);
            FileAttributesCodec.writeValue(entry.attributes, out);
        }
    }
}
