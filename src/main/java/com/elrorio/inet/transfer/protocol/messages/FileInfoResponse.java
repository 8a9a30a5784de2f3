/*
 * Reply carrying one FileInfo object, stored as given without checks.
 */
package com.elrorio.inet.transfer.protocol.messages;

import com.elrorio.inet.aftp.protocol.model.FileInfo;

public class FileInfoResponse extends AftpMessage {

    public final FileInfo fileInfo;

    public FileInfoResponse(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

}
