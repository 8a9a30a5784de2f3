/*
 * Reply carrying a list of FileInfo entries, kept by reference and not copied.
 */
package com.elrorio.inet.transfer.protocol.messages;

import com.elrorio.inet.aftp.protocol.model.FileInfo;

import java.util.List;

public class FileListResponse extends AftpMessage {

    public final List<FileInfo> files;

    public FileListResponse(List<FileInfo> files) {
        this.files = files;
    }

}
