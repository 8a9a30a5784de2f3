package com.elrorio.inet.transfer.protocol.messages;

public class ResolvePathRequest extends Message2 {

    public final String first;
    public final String second;

    public ResolvePathRequest(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
