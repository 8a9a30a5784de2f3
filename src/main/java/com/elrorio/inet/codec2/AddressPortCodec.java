/*
 * Codec for an address followed by a two-byte port, with no version byte. Read and write mirror
 * each other through AddressIo and ShortCodec and produce or accept AddressPortPacket.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.AddressPortPacket;
import com.elrorio.inet.value.Packet;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class AddressPortCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        InetAddress address = AddressIo.readAddress(in);
        // Masking with 0xffff turns the signed short into 0..65535, so a stored 0xFFFF reads as
        // 65535 rather than -1.
        int port = ShortCodec.readShort(in) & 0xffff;
        return new AddressPortPacket(address, port);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // Any other packet type makes this cast throw ClassCastException.
        AddressPortPacket addressPortPacket = (AddressPortPacket) packet;
        AddressIo.writeAddress(addressPortPacket.address, out);
        // Narrowing keeps only the low 16 bits, so port 65536 would be written as 0.
        ShortCodec.writeShort((short) addressPortPacket.port, out);
    }

}
