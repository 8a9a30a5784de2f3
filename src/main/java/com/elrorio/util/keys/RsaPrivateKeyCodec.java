/*
 * Reads an RSA private key from PKCS#8 bytes, derives the matching public key from its modulus and
 * public exponent, and returns both as a KeyPair. Writing emits only the private key's encoding,
 * and readPrivateKey rebuilds the public half from it. The key factory is chosen from the shared
 * static KeyCodecState.mode and the provider name that instances pass to the static methods.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Exceptions;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaPrivateKeyCodec implements Codec<KeyPair> {

    private static final String PROVIDER = decode("");
    private static final String KEY_ALGORITHM = decode("");

    /**
     * Provider name passed to readPrivateKey by read. null or empty selects the default provider
     * lookup when mode is zero.
     */
    private final String provider;

    // Decodes the XOR-masked string constants.
    private static String decode(String encoded) {
        // Applies the same index-mod-5 XOR as the sibling codecs with its own five keys, and
        // interns the result.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static KeyPair readPrivateKey(InputStream inputStream, String bcProvider) throws IOException {
        // The full stream is needed, because PKCS8EncodedKeySpec parses one complete byte array.
        byte[] data = IoUtils.readAllBytes(inputStream);
        try {
            // create private key
            PKCS8EncodedKeySpec pubKeySpec = new PKCS8EncodedKeySpec(data);
            KeyFactory keyFactory;
            if (KeyCodecState.mode == 0) {
                if (ByteStrings.isNotEmpty(bcProvider)) {
                    // Names a specific provider. If that provider is missing, getInstance throws
                    // and the caller gets an IOException.
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, bcProvider);
                } else {
                    keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                }
            } else {
                keyFactory = KeyFactory.getInstance(bcProvider);
            }
            // A non-RSA result fails this cast, which is reported as an IOException.
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(pubKeySpec);
            
            // create public key
            RSAPrivateCrtKeySpec keySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
            // The public key is just (n, e). For example, n = 61*53 = 3233 with e = 17 gives the
            // spec (3233, 17). The private exponent 2753 is not needed here.
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus(), keySpec.getPublicExponent());
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // Every failure in parsing, spec extraction or generation leaves as the IOException
            // from Exceptions.toIOException.
            throw Exceptions.toIOException(e);
        }
    }

    
    public static void writePrivateKey(KeyPair keyPair, OutputStream outputStream) throws IOException {
        try {
            // The public half is dropped, and readPrivateKey recomputes it from the private key's
            // CRT spec.
            outputStream.write(keyPair.getPrivate().getEncoded());
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    /**
     * Builds a codec with a null provider, so reads use the default provider lookup while mode is
     * zero.
     */
    public static RsaPrivateKeyCodec create() {
        return new RsaPrivateKeyCodec(null);
    }
    
    public static RsaPrivateKeyCodec createWithProvider() {
        return new RsaPrivateKeyCodec(PROVIDER);
    }

    public RsaPrivateKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream inputStream) throws IOException {
        // Reads use this instance's provider. write needs none.
        return readPrivateKey(inputStream, provider);
    }

    @Override
    public void write(KeyPair o, OutputStream outputStream) throws IOException {
        writePrivateKey(o, outputStream);
    }
}
