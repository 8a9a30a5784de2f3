/*
 * Builds an AftpFileTransfer from generic parameters. It uses the given port, or
 * AftpFileTransfer.DEFAULT_PORT when none is set, and then lets the parameters apply the remaining
 * settings.
 */
package com.elrorio.filetransfer;

public class AftpFileTransferFactory implements FileTransferFactory {

    public AftpFileTransferFactory() {}

    @Override
    public FileTransfer transferFor(FileTransferParameters parameters) throws OperationException {
        try {
            Integer port = parameters.getPort();
            AftpFileTransfer transfer = new AftpFileTransfer(parameters.getHostname(),
                    port != null ? port : AftpFileTransfer.DEFAULT_PORT, parameters.getUsername(), parameters.getPassword());
            parameters.applyTo(transfer);
            return transfer;
        } catch (Exception e) {
            // Any exception from construction or from applying settings, checked or not, is
            // returned to the caller wrapped in an OperationException.
            throw new OperationException(e);
        }
    }
}
