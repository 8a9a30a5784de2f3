package com.elrorio.inet.transfer.protocol.messages;

public class BytesResponse extends Message2 {

    public final byte[] data;

    public BytesResponse(byte[] data) {
        this.data = data;
    }

}
