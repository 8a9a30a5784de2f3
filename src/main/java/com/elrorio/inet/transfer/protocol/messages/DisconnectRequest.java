package com.elrorio.inet.transfer.protocol.messages;

public class DisconnectRequest extends Message2 {

    public DisconnectRequest() {
    }

}
