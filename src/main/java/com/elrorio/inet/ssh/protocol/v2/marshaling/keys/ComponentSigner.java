/*
 * Maps each key type to a JCA signature algorithm name. Signing and verifying both take the key
 * type from the key's own algorithm, look up its entry, and run a new java.security.Signature.
 * Signing labels the result with the key type's protocol name. Verifying first checks that label
 * and only then checks the signature bytes. Entries are added through set, and a later entry
 * replaces an earlier one for the same key type.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.Preconditions;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Signs and verifies with the JCA signature algorithm set for each key type.
 */
public class ComponentSigner implements Signer {

    private final Map<KeyType, Entry> entries = new EnumMap<>(KeyType.class);

    public ComponentSigner set(Entry... newEntries) {
        for (Entry entry : newEntries) entries.put(entry.keyType, entry);
        return this;
    }

    @Override
    public Signature sign(byte[] data, PrivateKey key) throws Exception {
        // The key type comes from the key itself, so a key whose type has no entry fails in
        // entryFor with GeneralSecurityException.
        Entry entry = entryFor(KeyType.forAlgorithm(key.getAlgorithm()));
        java.security.Signature signature = java.security.Signature.getInstance(entry.algorithm);
        signature.initSign(key);
        signature.update(data);
        return new Signature(entry.keyType.name, signature.sign());
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        Entry entry = entryFor(KeyType.forAlgorithm(key.getAlgorithm()));
        // A signature whose format name differs from the key's type is rejected before any
        // cryptographic check, for example a DSA-format signature presented with an RSA key.
        if (!entry.keyType.name.equals(signature.format))
            throw new SignatureException("signature format " + signature.format + " for a " + entry.keyType.name + " key");
        java.security.Signature verifier = java.security.Signature.getInstance(entry.algorithm);
        verifier.initVerify(key);
        verifier.update(data);
        // A false result is turned into a SignatureException, so a bad signature reaches the
        // caller as a throw instead of a return value.
        if (!verifier.verify(signature.blob))
            throw new SignatureException("invalid " + signature.format + " signature");
    }

    private Entry entryFor(KeyType keyType) throws GeneralSecurityException {
        Entry entry = entries.get(keyType);
        if (entry == null) throw new GeneralSecurityException("no signer for " + keyType.name);
        return entry;
    }

    @Override
    public String toString() {
        return "ComponentSigner{entries=" + entries.values() + '}';
    }

    public static class Entry {

        public final KeyType keyType;
        public final String algorithm;

        public Entry(KeyType keyType, String algorithm) {
            Preconditions.checkNotNull(keyType);
            this.keyType = keyType;
            Preconditions.checkNotNull(algorithm);
            this.algorithm = algorithm;
        }

        @Override
        public String toString() {
            return "Entry{keyType=" + keyType + ", algorithm='" + algorithm + '\'' + '}';
        }
    }
}
