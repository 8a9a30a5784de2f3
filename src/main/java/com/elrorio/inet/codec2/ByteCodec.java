package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.SingleBytePacket;
import com.elrorio.util.stream.codec.ByteIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec extends BaseCodec {

    @Override
    public Packet read(InputStream in) throws IOException {
        checkVersion(ByteIo.readByte(in) & 0xff);
        int value = ByteIo.readByte(in) & 0xff;
        return new SingleBytePacket(value);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        SingleBytePacket byteValuePacket = (SingleBytePacket) packet;
        ByteIo.writeByte((byte) protocolVersion, out);
        ByteIo.writeByte((byte) byteValuePacket.value, out);
    }

}
