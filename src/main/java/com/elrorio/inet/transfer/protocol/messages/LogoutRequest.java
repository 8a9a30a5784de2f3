package com.elrorio.inet.transfer.protocol.messages;

public class LogoutRequest extends Message2 {

    public LogoutRequest() {
    }

}
