/*
 * Reply carrying a raw byte payload, stored as given.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class BytesResponse extends AftpMessage {

    public final byte[] data;

    public BytesResponse(byte[] data) {
        this.data = data;
    }

}
