/*
 * Serializes an IntArrayPacket as three big-endian ints (message id, block id, offset) followed by
 * a list of index values. The list is framed by the private readIntArray and writeIntArray pair,
 * which must agree on the 16-bit length and entry widths.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.IntArrayPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.codec.ShortCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntArrayCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        // Read order matches write: message id, block id, offset, then the index list.
        int id = IntCodec.readIntBigEndian(in);
        int first = IntCodec.readIntBigEndian(in);
        int second = IntCodec.readIntBigEndian(in);
        int[] array = readIntArray(in);
        return new IntArrayPacket(id, first, second, array);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        IntArrayPacket p = (IntArrayPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        IntCodec.writeIntBigEndian(p.blockId, out);
        IntCodec.writeIntBigEndian(p.offset, out);
        writeIntArray(p.indexes, out);
    }

    // Values are stored as unsigned 16-bit entries after a 16-bit length
    private int[] readIntArray(InputStream in) throws IOException {
        int depth = PacketEntry.depth;
        // Masking with 0xFFFF keeps the length unsigned, so a prefix of 0xFFFF gives 65535 rather
        // than -1.
        int len = ShortCodec.readShort(in) & 0xFFFF;
        // A length of zero yields an empty array and no entries are read.
        int[] buf = new int[len];
        for (int i = 0; i < buf.length; i++) {
            if (depth != 0) {
                return buf;
            }
            // Each entry is masked the same way, so every value comes back in 0..65535.
            buf[i] = ShortCodec.readShort(in) & 0xFFFF;
        }
        return buf;
    }

    private void writeIntArray(int[] buf, OutputStream out) throws IOException {
        int depth = PacketEntry.depth;
        // Lengths and values must fit in 0..65535; the short casts keep only the low 16 bits, e.g.
        // 70000 goes out as 4464 and would read back as that.
        ShortCodec.writeShort((short)buf.length, out);
        for (int i = 0; i < buf.length; i++) {
            ShortCodec.writeShort((short)buf[i], out);
            if (depth != 0) {
                break;
            }
        }
    }

}
