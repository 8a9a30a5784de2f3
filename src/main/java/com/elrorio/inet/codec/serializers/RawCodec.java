/*
 * Carries a RawPacket as its message id followed by unframed bytes; it is the registry's fallback
 * codec for unknown tags.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.RawPacket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RawCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int id = IntCodec.readIntBigEndian(in);
        // With no length prefix, the body is sized from in.available() after the id, so the whole
        // payload comes back only if the stream holds nothing else.
        byte[] buffer = IoUtils.readFully(new byte[in.available()], in);
        return new RawPacket(id, buffer);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        RawPacket p = (RawPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        // The bytes are written without a length, so a reader must learn where they end from the
        // stream itself.
        out.write(p.bytes);
    }

}
