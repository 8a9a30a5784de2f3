/*
 * Encodes and decodes extended replies. Writing picks a type codec by the message's exact runtime
 * class from entries registered through the constructor or set, writes the uint32 id, then lets
 * that codec write the body. Reading ignores the registry and returns the id plus all remaining
 * bytes as a raw reply.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyRaw;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedReplyCodec implements Codec<Message> {
    /**
     * Looked up by exact class, so a subclass of a registered class has no entry of its own and is
     * rejected on write.
     */
    private final Map<Class, SshFxpExtendedReplyCodec$Entry> entriesByClass;

    public SshFxpExtendedReplyCodec(SshFxpExtendedReplyCodec$Entry... entries) {
        this.entriesByClass = new HashMap<Class, SshFxpExtendedReplyCodec$Entry>();
        set(entries);
    }

    /**
     * A later entry for the same class replaces the earlier one; returns this so calls can be
     * chained.
     */
    public SshFxpExtendedReplyCodec set(SshFxpExtendedReplyCodec$Entry... entries) {
        for (SshFxpExtendedReplyCodec$Entry e : entries) {
            entriesByClass.put(e.messageClass, e);
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // Reads to the end of the stream, so the stream must hold exactly this message's body.
        byte[] d = IoUtils.readAllBytes(in);
        return new SshFxpExtendedReplyRaw(id, d);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpExtendedReply m = (SshFxpExtendedReply) message;
        // Resolved before the id is written, so an unregistered class throws
        // IllegalArgumentException with nothing yet written to out.
        SshFxpExtendedReplyCodec$Entry entry = findEntryByClass(m.getClass());
        Uint32Codec.writeValue(m.id, out);
        entry.codec.write(m, out);
    }

    private SshFxpExtendedReplyCodec$Entry findEntryByClass(Class messageClass) {
        SshFxpExtendedReplyCodec$Entry entry = entriesByClass.get(messageClass);
        if (entry == null) {
            throw new IllegalArgumentException("No entry for " + messageClass);
        }
        return entry;
    }
}
