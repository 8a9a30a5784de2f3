package com.elrorio.inet.aftp;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.stubs.aftp.AftpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 * The AFTP stand-in serving a folder on 127.0.0.1 (free port), and clients of it.
 */
final class AftpFixture implements AutoCloseable {

    static final String USER = "aftp";
    static final String PASSWORD = "secret";
    // fast enough for a few megabytes in well under a second on loopback
    static final long RATE = 400_000_000L;

    final Path root;
    final AftpServer server;

    AftpFixture(Path root, int version) throws IOException {
        this.root = root;
        this.server = new AftpServer(0, root.toFile(), USER, PASSWORD, version);
    }

    AftpFileTransfer client(File localDir, String password) throws Exception {
        AftpFileTransfer transfer = new AftpFileTransfer("127.0.0.1", server.getPort(), USER, password);
        transfer.setUploadRate(RATE);
        transfer.setDownloadRate(RATE);
        transfer.setLocalDir(localDir);
        return transfer;
    }

    AftpFileTransfer connected(File localDir) throws Exception {
        AftpFileTransfer transfer = client(localDir, PASSWORD);
        transfer.connect();
        return transfer;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
