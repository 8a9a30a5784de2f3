package com.elrorio.inet.transfer.protocol.messages;

public class VersionRequest extends Message2 {

    public final int id;

    public VersionRequest(int id) {
        this.id = id;
    }

}
