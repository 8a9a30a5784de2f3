/*
 * Converts between BigInteger and SSH mpint bytes, carried as a StringCodec string, with zero
 * mapped to the empty string in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH {@code mpint} (RFC 4251 section 5): two's complement, big-endian, as a string.
 */
public class MpintCodec {

    public static BigInteger readValue(InputStream in) throws IOException {
        byte[] value = StringCodec.readValue(in);
        // The empty case is checked first because the BigInteger byte-array constructor rejects a
        // zero-length array; any other length is read as big-endian two's complement.
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }

    public static void writeValue(BigInteger value, OutputStream out) throws IOException {
        // toByteArray gives the shortest two's complement form with a sign byte where needed, so
        // 128 writes 00 80 and -1 writes FF.
        StringCodec.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }

    private MpintCodec() {
    }
}
