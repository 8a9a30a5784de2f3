/*
 * Rebuilds a key pair from key file bytes and a passphrase, or throws FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException;
}
