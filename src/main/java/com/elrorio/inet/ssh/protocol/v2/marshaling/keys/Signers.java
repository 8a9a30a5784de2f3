package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;

public class Signers {

    /** ssh-rsa and ssh-dss signatures over SHA-1; DSA as the raw 40-byte r || s of RFC 4253 section 6.6. */
    public static Signer initSha1Default(ComponentSigner signer) {
        // Calling this again on the same signer replaces these algorithms per key type.
        return signer.set(new ComponentSigner.Entry(KeyType.RSA, "SHA1withRSA"),
                new ComponentSigner.Entry(KeyType.DSA, "SHA1withDSAinP1363Format"));
    }

    private Signers() {
    }
}
