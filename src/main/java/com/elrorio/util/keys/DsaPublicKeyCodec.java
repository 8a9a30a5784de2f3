/*
 * Writes a DSA public key as a run of length-prefixed fields: a key-type string, then p, q, g and
 * y as BigInteger byte arrays. It reads that same layout back into a PublicKey. readPublicKey
 * rejects any type string other than KEY_TYPE before it parses the numbers. The field order in
 * writePublicKey and readPublicKey must stay identical. Which key factory is used depends on the
 * shared static KeyCodecState.mode, which is read at the start of each read.
 */
package com.elrorio.util.keys;

import com.elrorio.inet.sftp.protocol.messages.Message;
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaPublicKeyCodec implements Codec<PublicKey> {

    private static final String CHARSET = decode("");
    /**
     * Written as the first field and compared exactly by checkAlgorithm on read.
     */
    private static final String KEY_TYPE = decode("");
    private static final String PROVIDER = decode("");
    private static final String INVALID_KEY_TYPE_MESSAGE = decode("");
    private static final String KEY_ALGORITHM = decode("");

    /**
     * Provider name passed to readPublicKey by read. null or empty selects the default provider
     * lookup when mode is zero.
     */
    private final String provider;

    // Decodes the XOR-masked string constants.
    private static String decode(String encoded) {
        // Uses the same index-mod-5 XOR scheme as the other key codecs but with its own five keys,
        // so each class's constants decode only with its own decode.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static void writePublicKey(PublicKey publicKey, OutputStream outputStream) throws IOException {
        try {
            // A non-DSA key, such as an RSA key, fails this cast, and the catch reports that as an
            // IOException.
            DSAPublicKey key = (DSAPublicKey) publicKey;
            DSAParams params = key.getParams();
            // The type string goes first so that readPublicKey can reject a foreign key before
            // reading any numbers.
            PrefixedStringCodec.writeStringLengthPrefixed(KEY_TYPE, CHARSET, outputStream);
            // toByteArray gives minimal big-endian two's-complement bytes and adds a leading zero
            // when the top bit is set. For example, 128 becomes 00 80, which new
            // BigInteger(byte[]) reads back as 128, not -128.
            LengthPrefixedBytesCodec.writeLengthPrefixed(params.getP().toByteArray(), outputStream);
            LengthPrefixedBytesCodec.writeLengthPrefixed(params.getQ().toByteArray(), outputStream);
            LengthPrefixedBytesCodec.writeLengthPrefixed(params.getG().toByteArray(), outputStream);
            
            // y is written last, after the domain parameters, which is where readPublicKey expects
            // it.
            LengthPrefixedBytesCodec.writeLengthPrefixed(key.getY().toByteArray(), outputStream);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    
    public static PublicKey readPublicKey(InputStream inputStream, String bcProvider) throws IOException {
        // Read once into a local so that the factory choice and the later update both start from
        // the same value.
        int mode = KeyCodecState.mode;
        PublicKey publicKey;
        try {
            // CHARSET is used both here and in writePublicKey, so the type string round-trips byte
            // for byte.
            String algorithm = PrefixedStringCodec.readStringLengthPrefixed(CHARSET, inputStream);
            checkAlgorithm(algorithm);
            // The fields are read as p, q, g, y, in the same order writePublicKey writes them.
            // Each one is a signed big-endian value.
            BigInteger p = new BigInteger(LengthPrefixedBytesCodec.readLengthPrefixed(inputStream));
            BigInteger q = new BigInteger(LengthPrefixedBytesCodec.readLengthPrefixed(inputStream));
            BigInteger g = new BigInteger(LengthPrefixedBytesCodec.readLengthPrefixed(inputStream));
            BigInteger y = new BigInteger(LengthPrefixedBytesCodec.readLengthPrefixed(inputStream));
            // DSAPublicKeySpec takes y first and then p, q, g, which differs from the order on the
            // stream.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory;
            if (mode == 0) {
                if (ByteStrings.isNotEmpty(bcProvider)) {
                    // A named provider that is not installed makes getInstance throw, which
                    // surfaces as an IOException.
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, bcProvider);
                } else {
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                }
            } else {
                keyFactory = KeyFactory.getInstance(bcProvider);
            }
            // Values the factory rejects make generatePublic throw InvalidKeySpecException, which
            // is wrapped into an IOException.
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
        if (Message.mode != 0) {
            KeyCodecState.mode = mode + 1;
        }
        return publicKey;
    }

    private static void checkAlgorithm(String algorithm) throws IOException {
        // The match is exact and case-sensitive. The rejected type is appended to the message to
        // help diagnosis.
        if (!algorithm.equals(KEY_TYPE)) {
            throw new IOException(INVALID_KEY_TYPE_MESSAGE + algorithm);
        }
    }

    /**
     * Builds a codec with a null provider, so reads use the default provider lookup while mode is
     * zero.
     */
    public static DsaPublicKeyCodec create() {
        return new DsaPublicKeyCodec(null);
    }
    
    public static DsaPublicKeyCodec createWithProvider() {
        return new DsaPublicKeyCodec(PROVIDER);
    }

    public DsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public void write(PublicKey o, OutputStream outputStream) throws IOException {
        writePublicKey(o, outputStream);
    }

    @Override
    public PublicKey read(InputStream inputStream) throws IOException {
        // Reads use this instance's provider. write needs no factory and ignores it.
        return readPublicKey(inputStream, provider);
    }
}
