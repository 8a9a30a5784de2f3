/*
 * Reads and writes public key blobs for the key types enabled through set. Each blob is a type
 * name followed by the key's big integers in the order shown in the class comment. The enabled set
 * governs both directions: a type that was not added throws IllegalArgumentException before any
 * number is read or written. Reading turns the numbers into a JCA key through a KeyFactory for the
 * type's algorithm. Writing takes the numbers back out of the RSA or DSA key interfaces.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.EnumSet;
import java.util.Set;

/**
 * The public key blob (RFC 4253 section 6.6) of the key types set on it: ssh-rsa (e, n), ssh-dss (p, q, g, y).
 */
public class PublicKeyCodec implements Codec<PublicKey> {

    private final Set<KeyType> keyTypes = EnumSet.noneOf(KeyType.class);

    public PublicKeyCodec set(KeyType... types) {
        for (KeyType type : types) keyTypes.add(type);
        return this;
    }

    @Override
    public PublicKey read(InputStream in) throws IOException {
        String name = StringCodec.readUsAsciiValue(in);
        KeyType type = typeFor(KeyType.forName(name));
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(type.algorithm);
            // Any type other than RSA is decoded as DSA, and write has the same split, so each
            // newly enabled type needs its own branch in both methods.
            if (type == KeyType.RSA) {
                java.math.BigInteger e = MpintCodec.readValue(in);
                // e comes before n on the wire, but RSAPublicKeySpec takes the modulus first, so e
                // is held until n has been read.
                return keyFactory.generatePublic(new RSAPublicKeySpec(MpintCodec.readValue(in), e));
            }
            java.math.BigInteger p = MpintCodec.readValue(in);
            java.math.BigInteger q = MpintCodec.readValue(in);
            java.math.BigInteger g = MpintCodec.readValue(in);
            // y comes last on the wire but is the first argument of DSAPublicKeySpec.
            return keyFactory.generatePublic(new DSAPublicKeySpec(MpintCodec.readValue(in), p, q, g));
        } catch (GeneralSecurityException e) {
            // Key-construction failures are rethrown as IOException, the only checked exception
            // read declares.
            throw new IOException(e);
        }
    }

    @Override
    public void write(PublicKey key, OutputStream out) throws IOException {
        KeyType type = typeFor(KeyType.forAlgorithm(key.getAlgorithm()));
        StringCodec.writeUsAsciiValue(type.name, out);
        if (type == KeyType.RSA) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            MpintCodec.writeValue(rsa.getPublicExponent(), out);
            MpintCodec.writeValue(rsa.getModulus(), out);
        } else {
            DSAPublicKey dsa = (DSAPublicKey) key;
            DSAParams params = dsa.getParams();
            MpintCodec.writeValue(params.getP(), out);
            MpintCodec.writeValue(params.getQ(), out);
            MpintCodec.writeValue(params.getG(), out);
            MpintCodec.writeValue(dsa.getY(), out);
        }
    }

    private KeyType typeFor(KeyType type) {
        if (!keyTypes.contains(type)) throw new IllegalArgumentException("key type not enabled: " + type.name);
        return type;
    }

    @Override
    public String toString() {
        return "PublicKeyCodec{keyTypes=" + keyTypes + '}';
    }
}
