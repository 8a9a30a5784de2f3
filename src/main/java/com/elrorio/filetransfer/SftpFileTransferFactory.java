/*
 * Builds an SftpFileTransfer from the host, user and password in the parameters, then lets the
 * parameters apply their remaining settings to it. Any exception, checked or runtime, comes out as
 * an OperationException with the original as its cause.
 */
package com.elrorio.filetransfer;

public class SftpFileTransferFactory implements FileTransferFactory {
    public SftpFileTransferFactory() {}

    @Override
    public FileTransfer transferFor(FileTransferParameters parameters) throws OperationException {
        try {
            SftpFileTransfer transfer = new SftpFileTransfer(parameters.getHostname(), parameters.getUsername(), parameters.getPassword());
            parameters.applyTo(transfer);
            return transfer;
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }
}
