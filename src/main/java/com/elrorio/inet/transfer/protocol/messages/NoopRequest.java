package com.elrorio.inet.transfer.protocol.messages;

public class NoopRequest extends Message2 {

    public NoopRequest() {
    }

}
