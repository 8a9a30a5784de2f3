/*
 * Serializes a QuadIntPacket as four big-endian ints, sixteen bytes with no length prefix.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.QuadIntPacket;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuadIntCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        // Read order matches write: message id, segment id, size, then window size, and the values
        // go to the constructor in that order.
        int id = IntCodec.readIntBigEndian(in);
        int first = IntCodec.readIntBigEndian(in);
        int second = IntCodec.readIntBigEndian(in);
        int third = IntCodec.readIntBigEndian(in);
        return new QuadIntPacket(id, first, second, third);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Packet type, so only QuadIntPacket
        // instances may be routed here.
        QuadIntPacket p = (QuadIntPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        IntCodec.writeIntBigEndian(p.segmentId, out);
        IntCodec.writeIntBigEndian(p.size, out);
        IntCodec.writeIntBigEndian(p.windowSize, out);
    }

}
