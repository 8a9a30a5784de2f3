/*
 * Reply carrying a public key as a raw byte array.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class KeyResponse extends AftpMessage {

    public final byte[] publicKey;

    public KeyResponse(byte[] publicKey) {
        this.publicKey = publicKey;
    }

}
