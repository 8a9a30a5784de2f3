/*
 * Reads a DSA private key from PKCS#8 bytes, rebuilds the matching public key from it and returns
 * both as a KeyPair. Writing a pair emits only the private key's encoded bytes. The static
 * readPrivateKey and writePrivateKey do the work, and instances only carry the provider name that
 * read passes on. Which key factory is used depends on the shared static KeyCodecState.mode, which
 * is read once at the start of each read.
 */
package com.elrorio.util.keys;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Exceptions;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class DsaPrivateKeyCodec implements Codec<KeyPair> {

    private static final String KEY_ALGORITHM = decode("");
    private static final String PROVIDER = decode("");

    /**
     * Provider name handed to readPrivateKey on every read. When mode is zero and
     * ByteStrings.isNotEmpty rejects it, the default provider lookup for the algorithm is used.
     */
    private final String provider;

    // Decodes the XOR-masked string constants.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys, cycling by index mod 5, so index 7 uses the
        // key for case 2. Applying the same XOR twice restores a char, so decode is its own
        // inverse. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static KeyPair readPrivateKey(InputStream inputStream, String provider) throws IOException {
        // The mode is read into a local so that both checks in this call see the same value.
        int mode = KeyCodecState.mode;
        // The whole stream is consumed before parsing, because PKCS8EncodedKeySpec needs the
        // complete encoding as one array.
        byte[] data = IoUtils.readAllBytes(inputStream);
        KeyPair keyPair;
        try {
            // create private key
            PKCS8EncodedKeySpec pubKeySpec = new PKCS8EncodedKeySpec(data);
            KeyFactory keyFactory;
            if (mode == 0) {
                if (ByteStrings.isNotEmpty(provider)) {
                    // With a non-empty provider, getInstance throws if that provider is not
                    // installed, and the catch below turns that into an IOException.
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, provider);
                } else {
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                }
            } else {
                keyFactory = KeyFactory.getInstance(provider);
            }
            // Bytes that are not a valid key for this factory make generatePrivate throw. A
            // non-DSA result makes the cast throw. Both leave the method as an IOException.
            DSAPrivateKey privateKey = (DSAPrivateKey) keyFactory.generatePrivate(pubKeySpec);
            
            // create public key
            DSAParams params = privateKey.getParams();
            // The DSA public value is y = g^x mod p. For example, p=23, q=11, g=4 and x=3 give y =
            // 64 mod 23 = 18.
            BigInteger y = params.getG().modPow(privateKey.getX(), params.getP());
            // The public key reuses the private key's p, q and g and the same factory, so both
            // halves share one parameter set.
            PublicKey publicKey = keyFactory.generatePublic(new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()));

            keyPair = new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // Any checked or unchecked failure above is rethrown as the IOException that
            // Exceptions.toIOException returns.
            throw Exceptions.toIOException(e);
        }
        if (mode != 0) {
            Message.mode++;
        }
        return keyPair;
    }

    
    public static void writePrivateKey(KeyPair keyPair, OutputStream outputStream) throws IOException {
        try {
            // Only the private half is stored, because readPrivateKey recomputes the public half
            // from x, p and g.
            outputStream.write(keyPair.getPrivate().getEncoded());
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    /**
     * Builds a codec with a null provider, so reads use the default provider lookup while mode is
     * zero.
     */
    public static DsaPrivateKeyCodec create() {
        return new DsaPrivateKeyCodec(null);
    }
    
    public static DsaPrivateKeyCodec createWithProvider() {
        return new DsaPrivateKeyCodec(PROVIDER);
    }

    public DsaPrivateKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream inputStream) throws IOException {
        // Reads use this instance's provider. write ignores it, since encoding needs no key
        // factory.
        return readPrivateKey(inputStream, provider);
    }

    @Override
    public void write(KeyPair o, OutputStream outputStream) throws IOException {
        writePrivateKey(o, outputStream);
    }
}
