/*
 * Holds the eight algorithm names chosen in one key exchange: the key exchange method, the host
 * key type, and a cipher, MAC and compression for each direction. Every field is final and checked
 * non-null, so a constructed instance has no gaps and cannot change. A nested checked exception
 * that carries only a message is declared alongside.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

/**
 * The algorithms negotiated for a key exchange (RFC 4253 section 7.1).
 */
public class Algorithms {

    public final String keyExchange;
    public final String serverHostKey;
    public final String encryptionClientToServer;
    public final String encryptionServerToClient;
    public final String macClientToServer;
    public final String macServerToClient;
    public final String compressionClientToServer;
    public final String compressionServerToClient;

    /**
     * Each argument is checked before it is stored, in parameter order, so construction stops at
     * the first null argument.
     */
    public Algorithms(String keyExchange, String serverHostKey,
                      String encryptionClientToServer, String encryptionServerToClient,
                      String macClientToServer, String macServerToClient,
                      String compressionClientToServer, String compressionServerToClient) {
        Preconditions.checkNotNull(keyExchange);
        this.keyExchange = keyExchange;
        Preconditions.checkNotNull(serverHostKey);
        this.serverHostKey = serverHostKey;
        Preconditions.checkNotNull(encryptionClientToServer);
        this.encryptionClientToServer = encryptionClientToServer;
        Preconditions.checkNotNull(encryptionServerToClient);
        this.encryptionServerToClient = encryptionServerToClient;
        Preconditions.checkNotNull(macClientToServer);
        this.macClientToServer = macClientToServer;
        Preconditions.checkNotNull(macServerToClient);
        this.macServerToClient = macServerToClient;
        Preconditions.checkNotNull(compressionClientToServer);
        this.compressionClientToServer = compressionClientToServer;
        Preconditions.checkNotNull(compressionServerToClient);
        this.compressionServerToClient = compressionServerToClient;
    }

    @Override
    public String toString() {
        // Prints all eight fields in constructor order, with each value in single quotes.
        return "Algorithms{keyExchange='" + keyExchange + '\'' +
                ", serverHostKey='" + serverHostKey + '\'' +
                ", encryptionClientToServer='" + encryptionClientToServer + '\'' +
                ", encryptionServerToClient='" + encryptionServerToClient + '\'' +
                ", macClientToServer='" + macClientToServer + '\'' +
                ", macServerToClient='" + macServerToClient + '\'' +
                ", compressionClientToServer='" + compressionClientToServer + '\'' +
                ", compressionServerToClient='" + compressionServerToClient + '\'' +
                '}';
    }

    /**
     * This is a checked exception, so callers must declare or catch it, and its message is the
     * only data it carries.
     */
    public static class CommonAlgorithmsNotFoundException extends Exception {

        public CommonAlgorithmsNotFoundException(String message) {
            super(message);
        }
    }
}
