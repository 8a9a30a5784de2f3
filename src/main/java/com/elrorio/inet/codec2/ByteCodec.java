/*
 * Codec for one byte value framed as a version byte of 1 followed by the value. The fully
 * qualified util ByteCodec is used because this class has the same simple name.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.SingleBytePacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec extends BaseCodec {

    @Override
    public Packet read(InputStream in) throws IOException {
        // The version check consumes the first frame byte before the value is read.
        checkVersion(com.elrorio.util.codec.ByteCodec.readByte(in) & 0xff);
        // Masking maps the signed byte to 0..255, so 0xFF reads as 255.
        int value = com.elrorio.util.codec.ByteCodec.readByte(in) & 0xff;
        return new SingleBytePacket(value);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        SingleBytePacket byteValuePacket = (SingleBytePacket) packet;
        com.elrorio.util.codec.ByteCodec.writeByte((byte) protocolVersion, out);
        // Only the low 8 bits of the value are written.
        com.elrorio.util.codec.ByteCodec.writeByte((byte) byteValuePacket.value, out);
    }

}
