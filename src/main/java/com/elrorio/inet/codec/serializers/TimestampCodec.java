/*
 * Serializes a TimestampPacket as its message id (a big-endian int) followed by a long timestamp,
 * twelve bytes if the long codec writes eight.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.TimestampPacket;
import com.elrorio.util.codec.LongCodec;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimestampCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int id = IntCodec.readIntBigEndian(in);
        // The timestamp must be read after the id to match the order write uses.
        long timestamp = LongCodec.readLong(in);
        return new TimestampPacket(id, timestamp);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Packet type, so only TimestampPacket
        // instances may be routed here.
        TimestampPacket p = (TimestampPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        LongCodec.writeLong(p.timestamp, out);
    }

}
