package com.elrorio.inet.transfer.protocol.messages;

public class PathResponse extends Message2 {

    public final String path;

    public PathResponse(String path) {
        this.path = path;
    }

}
