package com.elrorio.inet.transfer.protocol.messages;

public class DownloadStartResponse extends Message2 {

    public final int transferId;

    public DownloadStartResponse(int transferId) {
        this.transferId = transferId;
    }

}
