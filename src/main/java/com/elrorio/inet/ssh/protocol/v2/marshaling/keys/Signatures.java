/*
 * Enables the RSA and DSA signature formats on the given codec and returns that same instance for
 * chaining.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.Codec;

public class Signatures {

    public static Codec<Signature> init(SignatureCodec codec) {
        return codec.set(KeyType.RSA, KeyType.DSA);
    }

    private Signatures() {
    }
}
