/*
 * Builds an FtpsTransfer from the hostname, username and password, then lets the parameters apply
 * their remaining settings to it.
 */
package com.elrorio.filetransfer;

public class FtpsFileTransferFactory implements FileTransferFactory {
    public FtpsFileTransferFactory() {}

    @Override
    public FileTransfer transferFor(FileTransferParameters parameters) throws OperationException {
        try {
            FtpsTransfer transfer = new FtpsTransfer(parameters.getHostname(), parameters.getUsername(), parameters.getPassword());
            parameters.applyTo(transfer);
            return transfer;
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }
}
