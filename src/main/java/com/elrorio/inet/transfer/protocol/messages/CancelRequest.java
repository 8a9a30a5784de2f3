package com.elrorio.inet.transfer.protocol.messages;

public class CancelRequest extends Message2 {

    public final int requestId;

    public CancelRequest(int requestId) {
        this.requestId = requestId;
    }

}
