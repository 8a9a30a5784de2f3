/*
 * Enables the RSA and DSA key types on the given codec and returns that same instance.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;

public class PublicKeys {

    public static Codec<PublicKey> initDefault(PublicKeyCodec codec) {
        return codec.set(KeyType.RSA, KeyType.DSA);
    }

    private PublicKeys() {
    }
}
