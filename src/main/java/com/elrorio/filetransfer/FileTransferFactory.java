/*
 * Builds a FileTransfer from a set of parameters, and may fail with OperationException.
 */
package com.elrorio.filetransfer;

public interface FileTransferFactory {

    FileTransfer transferFor(FileTransferParameters parameters) throws OperationException;
}
