/*
 * Checks that ComponentFileTransferFactory picks the transfer from the parameters' protocol: the
 * default factory yields FtpTransfer for FTP and SftpFileTransfer for SFTP, while a factory
 * registered only for FTP refuses SFTP with OperationException.
 */
package com.elrorio.filetransfer;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class ComponentFileTransferFactoryTest {

    private static FileTransferParameters parameters(Protocol protocol) {
        // Only protocol varies between calls; nothing connects, so no server has to listen on port
        // 2121.
        return new FileTransferParameters(protocol, "127.0.0.1", 2121, null, "user", "secret", false, null, null, null, new File("."));
    }

    @Test
    void theDefaultFactoryOpensTheTransferOfTheParametersProtocol() throws Exception {
        FileTransferFactory factory = ComponentFileTransferFactory.defaultFactory();
        FileTransfer ftp = factory.transferFor(parameters(Protocol.FTP));
        FileTransfer sftp = factory.transferFor(parameters(Protocol.SFTP));
        assertInstanceOf(FtpTransfer.class, ftp);
        assertInstanceOf(SftpFileTransfer.class, sftp);
        assertEquals(2121, sftp.getPort());
        // Both sides are made absolute and normalized, so the check holds whether the transfer
        // keeps "." or its resolved form.
        assertEquals(new File(".").getAbsoluteFile().toPath().normalize(), sftp.getLocalDir().toPath().normalize());
        assertFalse(sftp.isConnected());
    }

    @Test
    void aProtocolWithoutFactoryIsRefused() {
        // The FTP factory returning null is never called here; only the missing SFTP registration
        // matters.
        ComponentFileTransferFactory factory = new ComponentFileTransferFactory().register(Protocol.FTP, parameters -> null);
        assertThrows(OperationException.class, () -> factory.transferFor(parameters(Protocol.SFTP)));
    }
}
