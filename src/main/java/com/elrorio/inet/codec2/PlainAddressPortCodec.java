/*
 * Codec for an address followed by a two-byte port, with no version byte. It produces and accepts
 * PlainAddressPortPacket, using AddressIo for the address and ShortCodec for the port.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.PlainAddressPortPacket;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class PlainAddressPortCodec implements Codec<Packet> {

    @Override
    public Packet read(InputStream in) throws IOException {
        InetAddress address = AddressIo.readAddress(in);
        // Masking with 0xffff gives a port in 0..65535 instead of a negative short.
        int port = ShortCodec.readShort(in) & 0xffff;
        return new PlainAddressPortPacket(address, port);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // Any other packet type makes this cast throw ClassCastException.
        PlainAddressPortPacket plainAddressPortPacket = (PlainAddressPortPacket) packet;
        AddressIo.writeAddress(plainAddressPortPacket.address, out);
        // Only the low 16 bits are kept, so port 70000 would be written as 4464.
        ShortCodec.writeShort((short) plainAddressPortPacket.port, out);
    }

}
