package com.elrorio.inet.aftp;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransferAuthenticationException;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.ftp.client.FileTransferSession;
import com.elrorio.inet.ftp.client.FtpClientImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class AftpSessionTest {

    @TempDir
    Path root;
    @TempDir
    Path local;

    @Test
    void connectsAndDisconnectsWithVersion3() throws Exception {
        try (AftpFixture fixture = new AftpFixture(root, 3)) {
            AftpFileTransfer transfer = fixture.connected(local.toFile());
            assertTrue(transfer.isConnected());
            assertInstanceOf(FileTransferSession.class, transfer.getImplementation());
            transfer.disconnect();
            assertFalse(transfer.isConnected());
        }
    }

    @Test
    void fallsBackToVersion2AndTransfersOverIt() throws Exception {
        try (AftpFixture fixture = new AftpFixture(root, 2)) {
            AftpFileTransfer transfer = fixture.connected(local.toFile());
            assertTrue(transfer.isConnected());
            assertInstanceOf(FtpClientImpl.class, transfer.getImplementation());
            // v2 sends errors by name
            assertFalse(transfer.exists("missing.txt"));
            Path file = Files.writeString(local.resolve("v2.txt"), "over version 2".repeat(1000));
            // a transfer that the server refuses to start fails, and the session goes on
            assertThrows(FileTransferException.class, () -> transfer.upload(file.toFile(), "none/v2.txt"));
            transfer.upload(file.toFile(), "v2.txt");
            assertEquals(Files.readString(file), Files.readString(root.resolve("v2.txt")));
            transfer.download("back.txt", "v2.txt");
            assertEquals(Files.readString(file), Files.readString(local.resolve("back.txt")));
            transfer.disconnect();
        }
    }

    @Test
    void wrongPasswordFailsWithTheAuthenticationError() throws Exception {
        try (AftpFixture fixture = new AftpFixture(root, 3)) {
            AftpFileTransfer transfer = fixture.client(local.toFile(), "wrong");
            assertThrows(FileTransferAuthenticationException.class, transfer::connect);
            assertFalse(transfer.isConnected());
        }
    }
}
