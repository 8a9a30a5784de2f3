/*
 * Serializes a BytesPacket as four big-endian ints (message id, segment id, offset, size) followed
 * by a framed byte payload. read and write mirror each other field for field, so changing the
 * order or width on one side breaks the other.
 */
package com.elrorio.inet.codec.serializers;

import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.codec.ShortLengthBytesCodec;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        int depth = PacketEntry.depth;
        // These four reads must follow the order write emits: message id, segment id, offset, then
        // size, sixteen bytes in all.
        int id = IntCodec.readIntBigEndian(in);
        int first = IntCodec.readIntBigEndian(in);
        int second = IntCodec.readIntBigEndian(in);
        int third = IntCodec.readIntBigEndian(in);
        // The payload uses the same ShortLengthBytesCodec framing that write applies to p.data, so
        // both sides must keep that framing in step.
        byte[] bytes = ShortLengthBytesCodec.readBytes(in);
        BytesPacket packet = new BytesPacket(id, first, second, third, bytes);
        if (Message.counter != 0) {
            depth++;
            PacketEntry.depth = depth;
        }
        return packet;
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        int depth = PacketEntry.depth;
        BytesPacket p = (BytesPacket)packet;
        IntCodec.writeIntBigEndian(p.messageId, out);
        IntCodec.writeIntBigEndian(p.segmentId, out);
        IntCodec.writeIntBigEndian(p.offset, out);
        // The size field is written as stored and is not compared with the length of p.data.
        IntCodec.writeIntBigEndian(p.size, out);
        ShortLengthBytesCodec.writeBytes(p.data, out);
        if (depth != 0) {
            Message.counter++;
        }
    }

}
