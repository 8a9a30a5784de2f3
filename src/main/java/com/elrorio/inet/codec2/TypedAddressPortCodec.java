/*
 * Codec for a typed address-and-port packet. The frame is a version byte of 5, a type byte, a
 * reserved zero byte, the address through AddressIo, then a two-byte port. read takes a snapshot
 * of the shared AbstractCodec5.debug flag at entry and, if the flag was set, increments
 * Message.counter after building the packet. write emits the same layout in the same order.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.TypedAddressPortPacket;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class TypedAddressPortCodec extends AbstractCodec5 {

    private static final int reserved = 0;

    @Override
    public Packet read(InputStream in) throws IOException {
        boolean debug = AbstractCodec5.debug;
        checkVersion(ByteCodec.readByte(in) & 0xff);
        // Masked to 0..255, so a type byte of 0xFE reads as 254.
        int type = ByteCodec.readByte(in) & 0xff;
        // reserved byte, read and ignored
        int reservedUnused = ByteCodec.readByte(in) & 0xff;
        InetAddress address = AddressIo.readAddress(in);
        // Masking with 0xffff yields a port in 0..65535.
        int port = ShortCodec.readShort(in) & 0xffff;
        TypedAddressPortPacket value = new TypedAddressPortPacket(type, address, port);
        if( debug ) {
            Message.counter++;
        }
        return value;
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        TypedAddressPortPacket typedAddressPortPacket = (TypedAddressPortPacket) packet;
        ByteCodec.writeByte((byte) protocolVersion, out);
        // Only the low 8 bits of the type are written, so a type of 256 reads back as 0.
        ByteCodec.writeByte((byte) typedAddressPortPacket.type, out);
        // This is always zero on write and skipped on read.
        ByteCodec.writeByte((byte) reserved, out);
        AddressIo.writeAddress(typedAddressPortPacket.address, out);
        // Only the low 16 bits of the port reach the stream.
        ShortCodec.writeShort((short) typedAddressPortPacket.port, out);
    }

}
