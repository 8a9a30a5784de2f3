package com.elrorio.inet.aftp;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class AftpTransferTest {

    @TempDir
    Path root;
    @TempDir
    Path local;
    AftpFixture fixture;
    AftpFileTransfer transfer;

    @BeforeEach
    void connect() throws Exception {
        fixture = new AftpFixture(root, 3);
        transfer = fixture.connected(local.toFile());
    }

    @AfterEach
    void disconnect() throws Exception {
        transfer.disconnect();
        fixture.close();
    }

    @Test
    void uploadsSeveralBlocksAndDownloadsThemBack() throws Exception {
        // a block is 4096 chunks of 1005 bytes: this is three blocks
        byte[] data = random(9_000_000);
        Path file = Files.write(local.resolve("big.bin"), data);
        transfer.upload(file.toFile(), "big.bin");
        assertArrayEquals(data, Files.readAllBytes(root.resolve("big.bin")));
        transfer.download("back.bin", "big.bin");
        assertArrayEquals(data, Files.readAllBytes(local.resolve("back.bin")));
    }

    @Test
    void compressesWhenTheDecisionSaysSo() throws Exception {
        byte[] text = "a line that compresses well\n".repeat(50_000).getBytes(StandardCharsets.UTF_8);
        Path file = Files.write(local.resolve("text.txt"), text);
        transfer.setCompressionDecision(0L, ".txt");
        transfer.upload(file.toFile(), "text.txt");
        assertArrayEquals(text, Files.readAllBytes(root.resolve("text.txt")));
        transfer.download("text-back.txt", "text.txt");
        assertArrayEquals(text, Files.readAllBytes(local.resolve("text-back.txt")));
    }

    @Test
    void resumesUploadAndDownloadAtAnOffset() throws Exception {
        byte[] data = random(300_000);
        Path file = Files.write(local.resolve("r.bin"), data);
        Files.write(root.resolve("r.bin"), Arrays.copyOf(data, 100_000));
        transfer.resumeUpload(file.toFile(), "r.bin", 100_000);
        assertArrayEquals(data, Files.readAllBytes(root.resolve("r.bin")));

        // a local copy longer than the offset is written over from the offset on
        Files.write(local.resolve("partial.bin"), Arrays.copyOf(data, 150_000));
        transfer.resumeDownload("partial.bin", "r.bin", 120_000);
        assertArrayEquals(data, Files.readAllBytes(local.resolve("partial.bin")));

        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        transfer.resumeDownload(tail, "r.bin", 250_000);
        assertArrayEquals(Arrays.copyOfRange(data, 250_000, data.length), tail.toByteArray());
    }

    @Test
    void uploadUniqueNeverOverwrites() throws Exception {
        Path file = Files.writeString(local.resolve("u.txt"), "unique");
        Files.writeString(root.resolve("u.txt"), "already there");
        String name = transfer.uploadUnique(file.toFile());
        assertNotEquals("u.txt", name);
        assertEquals("already there", Files.readString(root.resolve("u.txt")));
        assertEquals("unique", Files.readString(root.resolve(name)));
        String fromStream = transfer.uploadUnique(new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)), "u.txt");
        assertEquals("streamed", Files.readString(root.resolve(fromStream)));
    }

    @Test
    void aSourceStreamThatFailsFailsTheUpload() {
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("source gone");
            }
        };
        assertThrows(FileTransferException.class, () -> transfer.uploadUnique(failing, "f.txt"));
    }

    @Test
    void uploadsAndDownloadsDirectoryTrees() throws Exception {
        Files.createDirectories(local.resolve("tree/sub"));
        Files.writeString(local.resolve("tree/one.txt"), "one");
        Files.writeString(local.resolve("tree/sub/two.txt"), "two");
        transfer.uploadDir(local.resolve("tree").toFile(), 0, true, ".*", 0);
        assertEquals("one", Files.readString(root.resolve("tree/one.txt")));
        assertEquals("two", Files.readString(root.resolve("tree/sub/two.txt")));

        // names are not joined to the remote directory (emptied path literals, README): only the root's files come down
        Files.writeString(root.resolve("top.txt"), "top");
        Path into = Files.createDirectories(local.resolve("into"));
        transfer.setLocalDir(into.toFile());
        transfer.downloadDir("", 0, false, 0);
        assertEquals("top", Files.readString(into.resolve("top.txt")));
    }

    @Test
    void interruptStopsARunningTransfer() throws Exception {
        // the rates are handed to the session at connect: 8 Mb/s makes this upload last about 8 s
        transfer.disconnect();
        transfer = fixture.client(local.toFile(), AftpFixture.PASSWORD);
        transfer.setUploadRate(8_000_000L);
        transfer.connect();
        byte[] data = random(8_000_000);
        Path file = Files.write(local.resolve("slow.bin"), data);
        CompletableFuture<Void> upload = CompletableFuture.runAsync(() -> {
            try {
                transfer.upload(file.toFile(), "slow.bin");
            } catch (FileTransferException e) {
                throw new IllegalStateException(e);
            }
        });
        Thread.sleep(700L);
        transfer.interrupt();
        ExecutionException failure = assertThrows(ExecutionException.class, () -> upload.get(20, TimeUnit.SECONDS));
        assertInstanceOf(FileTransferException.class, failure.getCause().getCause());
        assertTrue(Files.size(root.resolve("slow.bin")) < data.length);
    }

    private static byte[] random(int length) {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        return data;
    }
}
