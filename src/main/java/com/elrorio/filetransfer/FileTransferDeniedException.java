/*
 * A FileTransferException subtype that wrap passes through with its type kept.
 */
package com.elrorio.filetransfer;

public class FileTransferDeniedException extends FileTransferException {

    public FileTransferDeniedException() {
    }
}
