/*
 * Signs data into a Signature with a private key and checks a Signature against data and a public
 * key, reporting any failure by throwing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface Signer {

    Signature sign(byte[] data, PrivateKey key) throws Exception;

    void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception;
}
