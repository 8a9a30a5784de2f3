/*
 * Serializes a TripleIntPacket as three big-endian ints, twelve bytes with no length prefix.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.TripleIntPacket;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TripleIntCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        // Read order matches write: message id, block id, then window size, and the values go to
        // the constructor in that order.
        int id = IntCodec.readIntBigEndian(in);
        int first = IntCodec.readIntBigEndian(in);
        int second = IntCodec.readIntBigEndian(in);
        return new TripleIntPacket(id, first, second);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Packet type, so only TripleIntPacket
        // instances may be routed here.
        TripleIntPacket p = (TripleIntPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        IntCodec.writeIntBigEndian(p.blockId, out);
        IntCodec.writeIntBigEndian(p.windowSize, out);
    }

}
