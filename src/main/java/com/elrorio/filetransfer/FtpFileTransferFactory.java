/*
 * Builds an FtpTransfer from the hostname, username and password, then lets the parameters apply
 * their remaining settings to it.
 */
package com.elrorio.filetransfer;

public class FtpFileTransferFactory implements FileTransferFactory {
    public FtpFileTransferFactory() {}

    @Override
    public FileTransfer transferFor(FileTransferParameters parameters) throws OperationException {
        try {
            FtpTransfer transfer = new FtpTransfer(parameters.getHostname(), parameters.getUsername(), parameters.getPassword());
            parameters.applyTo(transfer);
            return transfer;
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }
}
