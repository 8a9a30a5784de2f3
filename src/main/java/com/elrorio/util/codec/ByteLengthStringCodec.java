/*
 * Encodes a string in a fixed charset and frames the bytes with ByteArrayCodec's one-byte length,
 * so the encoded form is limited to what that byte can count; reading reverses the two steps. The
 * charset name is set once at construction and used in both directions.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteLengthStringCodec implements Codec<String> {
    private final String charset;

    public static void writeString(String source, String charset, OutputStream output) throws IOException {
        ByteArrayCodec.writeBytes(ByteStrings.encode(source, charset), output);
    }

    public static String readString(String charset, InputStream input) throws IOException {
        return ByteStrings.decode(ByteArrayCodec.readBytes(input), charset);
    }

    public ByteLengthStringCodec(String charset) {
        // A null charset is refused here rather than at the first read or write.
        Preconditions.checkNotNull(charset);
        this.charset = charset;
    }

    @Override
    public String read(InputStream input) throws IOException {
        return readString(charset, input);
    }

    @Override
    public void write(String source, OutputStream output) throws IOException {
        writeString(source, charset, output);
    }
}
