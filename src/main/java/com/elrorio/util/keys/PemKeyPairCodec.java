/*
 * Reads and writes key pairs as PEM text by putting PEM framing around the binary form that
 * KeyPairCodec produces. Reading decodes the stream with the charset named in strings[0], takes
 * the content of the first PEM object and passes those bytes, together with the password, to
 * KeyPairCodec. Writing encodes the pair into a buffer, formats it with Base64Format.formatData
 * using 72 and puts the result into the template in strings[1]. Instances hold only the password,
 * so that they can serve as a Codec.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Exceptions;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyPair;

import org.bouncycastle.util.io.pem.PemReader;

public class PemKeyPairCodec implements Codec<KeyPair> {

    private static final String[] strings = {decode(""), decode(""), decode("")};
    /**
     * Used only by read. write ignores it, so the output is the same whether the codec was built
     * by encrypted or unencrypted.
     */
    private final String password;

    // Strings are kept XOR-masked and unmasked once at class load.
    private static String decode(String encoded) {
        int[] key = {59, 73, 42, 67, 63};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
    
    /**
     * Reads just the first PEM object and does not close the stream. Any exception, including
     * charset or PEM parsing errors, is rethrown as an IOException through
     * Exceptions.toIOException.
     */
    public static KeyPair readKeyPair(final InputStream stream, final String password) throws IOException {
        try {
            final InputStreamReader input = new InputStreamReader(stream, PemKeyPairCodec.strings[0]);
            final PemReader pemReader = new PemReader(input);
            return KeyPairCodec.readKeyPair(new ArrayInputStream(pemReader.readPemObject().getContent()), password);
        }
        catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    public static void writeKeyPair(final KeyPair keyPair, final OutputStream outputStream) throws IOException {
        final ByteArrayBuffer buffer = new ByteArrayBuffer();
        KeyPairCodec.writeKeyPair(keyPair, buffer);
        // Encodes the filled template with the same charset that readKeyPair uses to decode.
        outputStream.write(String.format(PemKeyPairCodec.strings[1], Base64Format.formatData(buffer.toByteArray(), 72)).getBytes(PemKeyPairCodec.strings[0]));
    }

    /**
     * With a null password, read passes null on to KeyPairCodec.
     */
    public static PemKeyPairCodec unencrypted() {
        return new PemKeyPairCodec(null);
    }

    /**
     * Uses the fixed password in strings[2] when reading.
     */
    public static PemKeyPairCodec encrypted() {
        return new PemKeyPairCodec(PemKeyPairCodec.strings[2]);
    }

    public PemKeyPairCodec(final String password) {
        this.password = password;
    }

    public KeyPair read(final InputStream source) throws IOException {
        return readKeyPair(source, this.password);
    }

    public void write(final KeyPair value, final OutputStream target) throws IOException {
        writeKeyPair(value, target);
    }
}
