/*
 * Restores a key pair from raw bytes with the library's stream reader, an unencrypted PEM codec
 * and a key-pair codec.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.keys.KeyPairCodec;
import com.elrorio.util.keys.PemKeyPairCodec;
import com.elrorio.util.stream.ByteArrayResource;
import com.elrorio.util.stream.Streams;

import java.security.KeyPair;

public class Pkcs8KeyPairFormat implements KeyPairFormat {

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException {
        // The passphrase argument is not used, and any exception, checked or runtime, is wrapped
        // in a FormatException.
        try {
            return Streams.readFrom(new ByteArrayResource(keyPairData), PemKeyPairCodec.unencrypted(),
                KeyPairCodec.create());
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

}
