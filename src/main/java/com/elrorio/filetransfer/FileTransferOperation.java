/*
 * Defines a step applied to a transfer that returns an operation; NULL is a step that does
 * nothing.
 */
package com.elrorio.filetransfer;

/**
 * Something done to a file transfer.
 */
public interface FileTransferOperation {

    /**
     * Leaves the transfer untouched, never throws, and returns itself.
     */
    FileTransferOperation NULL = new FileTransferOperation() {
        @Override
        public FileTransferOperation applyTo(FileTransfer transfer) {
            return this;
        }
    };

    FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException;
}
