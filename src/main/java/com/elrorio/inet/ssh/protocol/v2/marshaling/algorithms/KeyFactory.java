package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The keys derived from a key exchange (RFC 4253 section 7.2), each of the length asked for.
 */
public interface KeyFactory {

    /**
     * Each method returns key material of the requested length. Callers pass the cipher's or MAC's
     * own size.
     */
    byte[] ivClientToServer(int length);

    byte[] ivServerToClient(int length);

    byte[] encryptionKeyClientToServer(int length);

    byte[] encryptionKeyServerToClient(int length);

    byte[] integrityKeyClientToServer(int length);

    byte[] integrityKeyServerToClient(int length);
}
