/*
 * Lists cipher names and builds an Encryption for a named cipher and direction, taking key
 * material from a KeyFactory. The mode chooses between encrypting and decrypting.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface EncryptionFactory {

    List<String> encryptions();

    Encryption clientToServerEncryptionFor(String encryption, KeyFactory keyFactory, Mode mode)
        throws EncryptionFactory$OperationException;

    Encryption serverToClientEncryptionFor(String encryption, KeyFactory keyFactory, Mode mode)
        throws EncryptionFactory$OperationException;

    enum Mode {
        ENCRYPTION, DECRYPTION
    }
}
