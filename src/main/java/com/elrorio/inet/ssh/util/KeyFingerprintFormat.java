/*
 * Fingerprints a public key: the shared codec writes it as its SSH blob, MD5 hashes the blob, and
 * each digest byte becomes two lowercase hex digits joined by colons.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.digest.Md5Digest;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;

/**
 * The MD5 fingerprint of a public key's SSH blob, as colon-separated hex pairs.
 */
public class KeyFingerprintFormat {

    private static final Codec<PublicKey> PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());

    public static String format(PublicKey key) {
        ByteArrayBuffer blob = new ByteArrayBuffer();
        try {
            PUBLIC_KEY_CODEC.write(key, blob);
        } catch (Exception e) {
            // Any encoding failure, such as a key type the codec cannot write, reaches the caller
            // as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : Md5Digest.createDefault().update(blob.toByteArray()).digest()) {
            if (fingerprint.length() > 0) {
                fingerprint.append(':');
            }
            // The mask keeps negative bytes in range: 0xF3 is -13, shifted right it gives -1,
            // masked it gives 15, so the pair is f3.
            fingerprint.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return fingerprint.toString();
    }
}
