/*
 * Writes an RSA public key as a length-prefixed key-type string followed by the public exponent
 * and the modulus as BigInteger byte arrays, and reads that layout back into a PublicKey.
 * readPublicKey checks the type string against KEY_TYPE before parsing any number, so a DSA key or
 * any other type fails early with an IOException. The exponent comes before the modulus on the
 * stream, while RSAPublicKeySpec takes the modulus first. The key factory depends on the shared
 * static KeyCodecState.mode and the provider name.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Exceptions;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.LengthPrefixedBytesCodec;
import com.elrorio.util.codec.PrefixedStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaPublicKeyCodec implements Codec<PublicKey> {

    private static final String PROVIDER = decode("");
    private static final String KEY_ALGORITHM = decode("");
    private static final String CHARSET = decode("");
    private static final String INVALID_KEY_TYPE_MESSAGE = decode("");
    /**
     * Written as the first field and matched exactly by checkAlgorithm when reading.
     */
    private static final String KEY_TYPE = decode("");

    /**
     * Provider name passed to readPublicKey by read. null or empty selects the default provider
     * lookup when mode is zero.
     */
    private final String provider;

    // Decodes the XOR-masked string constants.
    private static String decode(String encoded) {
        // Applies the same XOR-by-position-mod-5 scheme as the sibling codecs, with this class's
        // five keys.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static void writePublicKey(PublicKey publicKey, OutputStream outputStream) throws IOException {
        try {
            // Passing a non-RSA key makes this cast throw, which is wrapped into an IOException.
            RSAPublicKey key = (RSAPublicKey) publicKey;
            // The type string comes first so that readers can reject a foreign key before reading
            // numbers.
            PrefixedStringCodec.writeStringLengthPrefixed(KEY_TYPE, CHARSET, outputStream);
            // Exponent before modulus. For example, e = 65537 is written as the three bytes 01 00
            // 01 after its length prefix. A modulus whose top bit is set gains a leading zero byte
            // so that it stays positive when read back.
            LengthPrefixedBytesCodec.writeLengthPrefixed(key.getPublicExponent().toByteArray(), outputStream);
            LengthPrefixedBytesCodec.writeLengthPrefixed(key.getModulus().toByteArray(), outputStream);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    
    public static PublicKey readPublicKey(InputStream inputStream, String bcProvider) throws IOException {
        try {
            // The same CHARSET is used for writing, so the type string round-trips exactly.
            String algorithm = PrefixedStringCodec.readStringLengthPrefixed(CHARSET, inputStream);
            checkAlgorithm(algorithm);
            // The read order, exponent then modulus, mirrors writePublicKey. Each value is parsed
            // as signed big-endian.
            BigInteger publicExponent = new BigInteger(LengthPrefixedBytesCodec.readLengthPrefixed(inputStream));
            BigInteger modulus = new BigInteger(LengthPrefixedBytesCodec.readLengthPrefixed(inputStream));
            // The arguments are swapped relative to the stream order, because RSAPublicKeySpec
            // takes the modulus first.
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory;
            if (KeyCodecState.mode == 0) {
                if (ByteStrings.isNotEmpty(bcProvider)) {
                    // A named provider that is not installed makes getInstance throw, and the
                    // catch reports that as an IOException.
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, bcProvider);
                } else {
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                }
            } else {
                keyFactory = KeyFactory.getInstance(bcProvider);
            }
            // Values the factory rejects make generatePublic throw InvalidKeySpecException, which
            // is wrapped into an IOException.
            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    private static void checkAlgorithm(String algorithm) throws IOException {
        // An exact, case-sensitive comparison. The rejected type string is appended to the
        // message.
        if (!algorithm.equals(KEY_TYPE)) {
            throw new IOException(INVALID_KEY_TYPE_MESSAGE + algorithm);
        }
    }

    
    /**
     * Builds a codec with a null provider, so reads use the default provider lookup while mode is
     * zero.
     */
    public static RsaPublicKeyCodec create() {
        return new RsaPublicKeyCodec(null);
    }
    
    public static RsaPublicKeyCodec createWithProvider() {
        return new RsaPublicKeyCodec(PROVIDER);
    }

    public RsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public void write(PublicKey o, OutputStream outputStream) throws IOException {
        writePublicKey(o, outputStream);
    }

    @Override
    public PublicKey read(InputStream inputStream) throws IOException {
        // Reads use this instance's provider. write ignores it, since encoding needs no factory.
        return readPublicKey(inputStream, provider);
    }
}
