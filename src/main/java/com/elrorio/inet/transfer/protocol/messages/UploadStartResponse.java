/*
 * Reply to an upload start, carrying an int transfer id.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class UploadStartResponse extends AftpMessage {

    public final int transferId;

    public UploadStartResponse(int transferId) {
        this.transferId = transferId;
    }

}
