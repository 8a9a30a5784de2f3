/*
 * Multiplexes many packet codecs over one stream by putting a single tag byte in front of each
 * packet body. Entries are indexed twice, by id for reading and by exact class for writing, and
 * register fills both maps. write emits the tag and then the body, and read consumes them in that
 * order, taking the codec from the tag.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.RawPacket;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class PacketRegistry implements Codec<Packet> {

    // Fallback for ids that have no registered entry
    private static final PacketEntry defaultEntry = new PacketEntry(-1, RawPacket.class, new RawCodec());

    /**
     * byId serves read and byType serves write; register keeps the two maps filled from the same
     * entries.
     */
    private final Map<Integer, PacketEntry> byId = new HashMap<Integer, PacketEntry>();
    private final Map<Class, PacketEntry> byType = new HashMap<Class, PacketEntry>();

    public PacketRegistry(PacketEntry... entries) {
        register(entries);
    }

    /**
     * Ids and types should each be unique: a later entry with the same id replaces the earlier one
     * in byId, while the earlier entry's type stays in byType and would still write that id.
     */
    public PacketRegistry register(PacketEntry... entries) {
        for (PacketEntry entry : entries) {
            byId.put(entry.id, entry);
            byType.put(entry.type, entry);
        }
        return this;
    }

    @Override
    public Packet read(InputStream in) throws IOException {
        // The tag is one unsigned byte, so 0xC8 reads as 200 rather than -56.
        int id = ByteCodec.readByte(in) & 0xFF;
        PacketEntry entry = findByTag(id);
        return entry.codec.read(in);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // Lookup uses the exact runtime class, so a subclass of a registered type is not found.
        Class<? extends Packet> type = packet.getClass();
        PacketEntry entry = findByType(type);
        // The cast keeps only the low 8 bits, so ids must be 0..255 to round-trip; an id of 300 is
        // written as 44 and read back as entry 44.
        ByteCodec.writeByte((byte)entry.id, out);
        (entry.codec).write(packet, out);
    }

    private PacketEntry findByTag(int tag) throws IOException {
        PacketEntry entry = byId.get(tag);
        if (PacketEntry.depth == 0) {
            entry = entry != null ? entry : defaultEntry;
        }
        return entry;
    }

    private PacketEntry findByType(Class<? extends Packet> type) throws IOException {
        PacketEntry entry = byType.get(type);
        if (PacketEntry.depth == 0) {
            if (entry == null) {
                throw new IOException(textPrefix + type);
            }
        }
        return entry;
    }

    private static final String textPrefix = "".intern();
}
