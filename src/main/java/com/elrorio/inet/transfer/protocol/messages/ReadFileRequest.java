package com.elrorio.inet.transfer.protocol.messages;

public class ReadFileRequest extends Message2 {

    public final String text;

    public ReadFileRequest(String text) {
        this.text = text;
    }

}
