/*
 * Reads or writes a public key without knowing ahead of time whether it is RSA or DSA, by handing
 * the work to Streams together with an RSA public-key codec and a DSA public-key codec, with RSA
 * listed first. Reading buffers the whole input into a ByteArrayResource, and Streams.readFrom
 * reads that buffer with the two codecs. Writing encodes into a fresh ByteArrayResource and copies
 * the bytes to the caller's stream only after Streams.writeTo returns.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.ByteArrayResource;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class PublicKeyCodec2 implements Codec<PublicKey> {

    private static final String PROVIDER = decode("");

    /**
     * Passed to both inner codecs when reading. Writing ignores it.
     */
    private final String provider;

    // Decodes the XOR-masked string constant.
    private static String decode(String encoded) {
        // Uses the same XOR-by-position-mod-5 scheme as the sibling codecs, but with this class's
        // own key cycle.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static PublicKey readPublicKey(InputStream inputStream, String bcProvider) throws IOException {
        // The input is read fully before any parsing, so the inner codecs work only on the
        // in-memory copy.
        byte[] data = IoUtils.readAllBytes(inputStream);
        ByteArrayResource source = new ByteArrayResource(data);
        // Both inner codecs share bcProvider, so their key factories are chosen by the same rules.
        return Streams.readFrom(source,
                new RsaPublicKeyCodec(bcProvider),
                new DsaPublicKeyCodec(bcProvider));
    }

    
    public static void writePublicKey(PublicKey publicKey, OutputStream outputStream) throws IOException {
        ByteArrayResource target = new ByteArrayResource();
        // Uses create() codecs with no provider, since writing only serialises the key's numbers.
        Streams.writeTo(publicKey, target, RsaPublicKeyCodec.create(), DsaPublicKeyCodec.create());
        // The buffered bytes are copied out only after encoding succeeds, so an exception in
        // writeTo writes nothing to outputStream.
        outputStream.write(target.getBytes());
    }
    
    /**
     * Builds a codec with a null provider, so reads use the default provider lookup while mode is
     * zero.
     */
    public static PublicKeyCodec2 create() {
        return new PublicKeyCodec2(null);
    }

    public static PublicKeyCodec2 createWithProvider() {
        return new PublicKeyCodec2(PROVIDER);
    }

    public PublicKeyCodec2(String provider) {
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream inputStream) throws IOException {
        // Delegates with this instance's provider.
        return readPublicKey(inputStream, provider);
    }

    @Override
    public void write(PublicKey publicKey, OutputStream outputStream) throws IOException {
        writePublicKey(publicKey, outputStream);
    }
}
