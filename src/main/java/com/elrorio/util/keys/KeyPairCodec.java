/*
 * Reads or writes a private key pair without knowing ahead of time whether it is RSA or DSA, by
 * handing the work to Streams together with an RSA codec and a DSA codec, with RSA listed first.
 * Reading first buffers the whole input into a ByteArrayResource, which Streams.readFrom then
 * reads with those codecs. Writing collects the output in a fresh ByteArrayResource and copies it
 * to the caller's stream only after Streams.writeTo returns.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.ByteArrayResource;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;

public class KeyPairCodec implements Codec<KeyPair> {

    private static final String PROVIDER = decode("");

    /**
     * Passed to both inner codecs on reads. Writes never use it.
     */
    private final String provider;

    // Decodes the XOR-masked string constant.
    private static String decode(String encoded) {
        // Applies the same position-mod-5 XOR as the sibling codecs, with this class's own five
        // keys. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static KeyPair readKeyPair(InputStream inputStream, String bcProvider) throws IOException {
        // The caller's stream is consumed to its end here, and the inner codecs only ever see the
        // buffered copy.
        byte[] bytes = IoUtils.readAllBytes(inputStream);
        ByteArrayResource source = new ByteArrayResource(bytes);
        // Both inner codecs get the same provider, so RSA and DSA keys resolve their factories the
        // same way.
        return Streams.readFrom(source,
                new RsaPrivateKeyCodec(bcProvider),
                new DsaPrivateKeyCodec(bcProvider));
    }

    
    public static void writeKeyPair(KeyPair keyPair, OutputStream outputStream) throws IOException {
        ByteArrayResource target = new ByteArrayResource();
        // The inner codecs are built with create(), which passes no provider, because encoding a
        // key needs no key factory.
        Streams.writeTo(keyPair, target, RsaPrivateKeyCodec.create(), DsaPrivateKeyCodec.create());
        // Nothing reaches outputStream unless writeTo completes, so a failure leaves the caller's
        // stream untouched.
        outputStream.write(target.getBytes());
    }
    
    /**
     * Builds a codec with a null provider, so reads use the default provider lookup while mode is
     * zero.
     */
    public static KeyPairCodec create() {
        return new KeyPairCodec(null);
    }

    public static KeyPairCodec createWithProvider() {
        return new KeyPairCodec(PROVIDER);
    }

    public KeyPairCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream inputStream) throws IOException {
        // Delegates with this instance's provider.
        return readKeyPair(inputStream, provider);
    }

    @Override
    public void write(KeyPair keyPair, OutputStream outputStream) throws IOException {
        writeKeyPair(keyPair, outputStream);
    }
}
