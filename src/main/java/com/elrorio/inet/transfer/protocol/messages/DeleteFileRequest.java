package com.elrorio.inet.transfer.protocol.messages;

public class DeleteFileRequest extends Message2 {

    public final String path;

    public DeleteFileRequest(String path) {
        this.path = path;
    }

}
