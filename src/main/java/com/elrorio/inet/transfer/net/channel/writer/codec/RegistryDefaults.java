/*
 * Adds the data channel's ten packet types to a PacketRegistry and returns the result of register.
 * Each entry ties a numeric type id to a packet class and the codec that reads and writes it. Both
 * ends must register the same id for the same class; renumbering an entry breaks exchange with a
 * peer built on the other numbering.
 */
package com.elrorio.inet.transfer.net.channel.writer.codec;

import com.elrorio.inet.channel.writer.packet.AckPacket;
import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.IntArrayPacket;
import com.elrorio.inet.channel.writer.packet.NakPacket;
import com.elrorio.inet.channel.writer.packet.OffsetPacket;
import com.elrorio.inet.channel.writer.packet.PingPacket;
import com.elrorio.inet.channel.writer.packet.QuadIntPacket;
import com.elrorio.inet.channel.writer.packet.TagPacket;
import com.elrorio.inet.channel.writer.packet.TimestampPacket;
import com.elrorio.inet.channel.writer.packet.TripleIntPacket;
import com.elrorio.inet.codec.serializers.AckCodec;
import com.elrorio.inet.codec.serializers.BytesCodec;
import com.elrorio.inet.codec.serializers.IntArrayCodec;
import com.elrorio.inet.codec.serializers.LongCodec;
import com.elrorio.inet.codec.serializers.NakCodec;
import com.elrorio.inet.codec.serializers.PacketEntry;
import com.elrorio.inet.codec.serializers.PacketRegistry;
import com.elrorio.inet.codec.serializers.PingCodec;
import com.elrorio.inet.codec.serializers.QuadIntCodec;
import com.elrorio.inet.codec.serializers.TagCodec;
import com.elrorio.inet.codec.serializers.TimestampCodec;
import com.elrorio.inet.codec.serializers.TripleIntCodec;

/**
 * The packet types of the AFTP data channel. The original type ids are lost: these are this build's own,
 * shared by both ends.
 */
public class RegistryDefaults {

    public static PacketRegistry withDefaults(PacketRegistry registry) {
        // The ids run from 1 to 10 without gaps; OffsetPacket is the one type that uses the
        // general LongCodec rather than a codec named after its own packet.
        return registry.register(
                new PacketEntry(1, BytesPacket.class, new BytesCodec()),
                new PacketEntry(2, QuadIntPacket.class, new QuadIntCodec()),
                new PacketEntry(3, TripleIntPacket.class, new TripleIntCodec()),
                new PacketEntry(4, IntArrayPacket.class, new IntArrayCodec()),
                new PacketEntry(5, OffsetPacket.class, new LongCodec()),
                new PacketEntry(6, TimestampPacket.class, new TimestampCodec()),
                new PacketEntry(7, PingPacket.class, new PingCodec()),
                new PacketEntry(8, AckPacket.class, new AckCodec()),
                new PacketEntry(9, TagPacket.class, new TagCodec()),
                new PacketEntry(10, NakPacket.class, new NakCodec()));
    }

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private RegistryDefaults() {
    }

}
