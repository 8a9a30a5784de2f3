/*
 * Reads and writes SOCKS 5 addresses for the client codecs; reading accepts all three address
 * types, while writing emits only the IPv4 or IPv6 raw-byte forms, never a domain name.
 */
package com.elrorio.inet.codec2;

import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * A SOCKS 5 address: the address type byte (1 = IPv4, 3 = domain name, 4 = IPv6) and the address.
 */
public class AddressIo {

    private static final int IPV4 = 1;
    private static final int DOMAIN_NAME = 3;
    private static final int IPV6 = 4;

    public static InetAddress readAddress(InputStream in) throws IOException {
        int type = ByteCodec.readByte(in) & 0xff;
        switch (type) {
            case IPV4:
                return InetAddress.getByAddress(IoUtils.readFully(new byte[4], in));
            case IPV6:
                return InetAddress.getByAddress(IoUtils.readFully(new byte[16], in));
            case DOMAIN_NAME:
                // A domain name is one length byte then that many ASCII bytes, e.g. a length of 9
                // reads nine bytes; getByName then looks the name up.
                byte[] name = IoUtils.readFully(new byte[ByteCodec.readByte(in) & 0xff], in);
                return InetAddress.getByName(new String(name, "US-ASCII"));
            default:
                throw new IOException("Unknown address type " + type);
        }
    }

    public static void writeAddress(InetAddress address, OutputStream out) throws IOException {
        // Any address that is not an Inet4Address is written with type 4 followed by its
        // getAddress bytes.
        ByteCodec.writeByte((byte) (address instanceof Inet4Address ? IPV4 : IPV6), out);
        out.write(address.getAddress());
    }

    private AddressIo() {
    }
}
