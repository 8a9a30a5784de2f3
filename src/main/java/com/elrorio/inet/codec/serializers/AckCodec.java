/*
 * Encodes an AckPacket as its message id alone, one big-endian int with no length prefix, so read
 * consumes exactly four bytes. Any type tag in front of the id is left to the caller.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.AckPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AckCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int value = IntCodec.readIntBigEndian(in);
        return new AckPacket(value);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Packet type, so only AckPacket
        // instances may be routed here.
        AckPacket p = (AckPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
    }

}
