package com.elrorio.inet.transfer.protocol.messages;

public class LoginRequest extends Message2 {

    public LoginRequest() {
    }

}
