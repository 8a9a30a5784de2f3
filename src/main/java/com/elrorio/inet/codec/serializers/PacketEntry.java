/*
 * Binds a numeric packet id to a Packet class and the codec that serializes it, so a registry can
 * look an entry up by either key. type and codec are checked for null through Preconditions, while
 * id is stored as given.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.Preconditions;

public class PacketEntry {

    public PacketEntry(int id, Class type, Codec<Packet> codec) {
        this.id = id;
        Preconditions.checkNotNull(type);
        this.type = type;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return labels[0] + id + labels[2] + type + labels[1] + codec + '}';
    }

    public static int depth;

    public final int id;

    public final Class type;

    public final Codec<Packet> codec;

    private static final String[] labels = { "".intern(), "".intern(), "".intern() };
}
