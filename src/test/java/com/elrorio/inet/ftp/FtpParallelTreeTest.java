package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Whole trees moved by worker threads, one connection each (Ftp$FtpUploadItem, Ftp$FtpDownloadItem). */
@Timeout(60)
class FtpParallelTreeTest {

    @Test
    void treeUpAndDownWithTwoWorkers(@TempDir Path local) throws Exception {
        try (FtpTestServer server = new FtpTestServer()) {
            Path tree = Files.createDirectories(local.resolve("tree/sub"));
            for (int i = 0; i < 4; i++) {
                Files.write(local.resolve("tree/f" + i + ".txt"), ("top " + i).getBytes(StandardCharsets.UTF_8));
                Files.write(tree.resolve("s" + i + ".txt"), ("sub " + i).getBytes(StandardCharsets.UTF_8));
            }
            Ftp ftp = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD);
            ftp.setPort(server.port());
            ftp.setLocalDir(local.toFile());
            ftp.connect();
            try {
                ftp.uploadDir(local.resolve("tree").toFile(), 0, false, null, 2);
                for (int i = 0; i < 4; i++) {
                    assertEquals("top " + i, Files.readString(server.root.resolve("tree/f" + i + ".txt")));
                    assertEquals("sub " + i, Files.readString(server.root.resolve("tree/sub/s" + i + ".txt")));
                }
                ftp.setLocalDir(Files.createDirectories(local.resolve("copy")).toFile());
                ftp.downloadDir("tree", 0, false, 2);
                for (int i = 0; i < 4; i++) {
                    assertEquals("top " + i, Files.readString(local.resolve("copy/tree/f" + i + ".txt")));
                    assertEquals("sub " + i, Files.readString(local.resolve("copy/tree/sub/s" + i + ".txt")));
                }
            } finally {
                ftp.disconnect();
            }
        }
    }
}
