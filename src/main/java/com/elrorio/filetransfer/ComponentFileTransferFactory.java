/*
 * Dispatches transfer creation by protocol. Factories are registered per Protocol, and transferFor
 * looks up the parameters' protocol and delegates to the matching factory.
 */
package com.elrorio.filetransfer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Opens a transfer with the factory registered for the parameters' {@link Protocol}.
 */
public class ComponentFileTransferFactory implements FileTransferFactory {
    /**
     * Holds one factory per protocol; registering a protocol again replaces the earlier factory.
     */
    private final Map<Protocol, FileTransferFactory> factories = new EnumMap<Protocol, FileTransferFactory>(Protocol.class);

    /**
     * Builds a dispatcher that covers SFTP, FTP, FTPS and AFTP.
     */
    public static FileTransferFactory defaultFactory() {
        ComponentFileTransferFactory factory = new ComponentFileTransferFactory();
        // one line per protocol, added by the protocol's own issue:
        factory.register(Protocol.SFTP, new SftpFileTransferFactory());
        factory.register(Protocol.FTP, new FtpFileTransferFactory());
        factory.register(Protocol.FTPS, new FtpsFileTransferFactory());
        factory.register(Protocol.AFTP, new AftpFileTransferFactory());
        return factory;
    }

    public ComponentFileTransferFactory register(Protocol protocol, FileTransferFactory factory) {
        factories.put(protocol, factory);
        return this;
    }

    @Override
    public FileTransfer transferFor(FileTransferParameters parameters) throws OperationException {
        FileTransferFactory factory = factories.get(parameters.getProtocol());
        // A protocol with no registered factory fails with OperationException; null is never
        // returned.
        if (factory == null)
            throw new OperationException("no file transfer for protocol " + parameters.getProtocol());
        return factory.transferFor(parameters);
    }
}
