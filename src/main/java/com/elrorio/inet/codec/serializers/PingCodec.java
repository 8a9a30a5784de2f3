/*
 * Encodes a PingPacket as its message id alone, one big-endian int with no length prefix, so read
 * consumes exactly four bytes.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.PingPacket;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PingCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int value = IntCodec.readIntBigEndian(in);
        return new PingPacket(value);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Packet type, so only PingPacket
        // instances may be routed here.
        PingPacket p = (PingPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
    }

}
