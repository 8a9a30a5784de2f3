/*
 * Holds an algorithm name with public and private KeySpec objects and turns them into a KeyPair
 * through the JCA KeyFactory for that algorithm. All three values must be non-null at
 * construction, and there are no setters.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {

    private String algorithm = null;
    private KeySpec publicSpec = null;
    private KeySpec privateSpec = null;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(publicSpec);
        Preconditions.checkNotNull(privateSpec);

        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    /**
     * Both keys come from one KeyFactory instance; an algorithm the providers don't know gives
     * NoSuchAlgorithmException, and a spec that doesn't fit it gives InvalidKeySpecException.
     */
    public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {
        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance(algorithm);

        PublicKey publicKey = keyFactory.generatePublic(publicSpec);
        PrivateKey privateKey = keyFactory.generatePrivate(privateSpec);

        return new KeyPair(publicKey, privateKey);
    }
}
