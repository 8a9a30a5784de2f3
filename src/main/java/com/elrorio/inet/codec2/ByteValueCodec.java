/*
 * Codec for one byte value framed as a version byte of 5 followed by the value. It produces and
 * accepts ByteValuePacket.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.ByteValuePacket;
import com.elrorio.inet.value.Packet;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteValueCodec extends AbstractCodec5 {

    @Override
    public Packet read(InputStream in) throws IOException {
        checkVersion(ByteCodec.readByte(in) & 0xff);
        // Masking maps the signed byte to 0..255, so 0x80 reads as 128, not -128.
        int value = ByteCodec.readByte(in) & 0xff;
        return new ByteValuePacket(value);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // Any other packet type makes this cast throw ClassCastException.
        ByteValuePacket byteValuePacket = (ByteValuePacket) packet;
        ByteCodec.writeByte((byte) protocolVersion, out);
        // Only the low 8 bits of the value reach the stream.
        ByteCodec.writeByte((byte) byteValuePacket.value, out);
    }

}
