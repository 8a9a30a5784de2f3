/*
 * Serializes an OffsetPacket as its message id (a big-endian int) followed by a long offset, read
 * back in the same order.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.OffsetPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int id = IntCodec.readIntBigEndian(in);
        // The util LongCodec is fully qualified because this class shares its simple name, which
        // would otherwise shadow an import.
        long offset = com.elrorio.util.codec.LongCodec.readLong(in);
        return new OffsetPacket(id, offset);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        OffsetPacket p = (OffsetPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        com.elrorio.util.codec.LongCodec.writeLong(p.offset, out);
    }

}
