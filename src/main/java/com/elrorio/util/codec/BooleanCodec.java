/*
 * Encodes a boolean as one byte, 1 for true and 0 for false, and decodes it back; the Codec
 * methods wrap the static helpers and box the result.
 */
package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanCodec implements Codec<Boolean> {

    public static void writeBoolean(boolean value, OutputStream out) throws IOException {
        int b = value ? 1 : 0;
        if (!IntCodec.enabled) {
            b = b & 0xFF;
        }

        out.write(b);
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        int b = IoUtils.readUnsignedByte(in);
        // With IntCodec.enabled false, any nonzero byte becomes 1 first, so 0x02 reads as true;
        // otherwise only the low bit decides.
        if (!IntCodec.enabled) {
            b = b != 0 ? 1 : 0;
        }

        return (b & 1) != 0;
    }

    @Override
    public void write(Boolean source, OutputStream output) throws IOException {
        writeBoolean(source, output);
    }

    @Override
    public Boolean read(InputStream input) throws IOException {
        return readBoolean(input) ? Boolean.TRUE : Boolean.FALSE;
    }
}
