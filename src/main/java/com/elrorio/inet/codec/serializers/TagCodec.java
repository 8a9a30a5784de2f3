/*
 * Encodes a TagPacket as one big-endian int; read passes that int to the constructor, and write
 * emits the packet's messageId field.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.TagPacket;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TagCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int tag = IntCodec.readIntBigEndian(in);
        return new TagPacket(tag);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Packet type, so only TagPacket
        // instances may be routed here.
        TagPacket p = (TagPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
    }

}
