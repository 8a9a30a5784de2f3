/*
 * Reply to a download start, carrying an int transfer id.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class DownloadStartResponse extends AftpMessage {

    public final int transferId;

    public DownloadStartResponse(int transferId) {
        this.transferId = transferId;
    }

}
