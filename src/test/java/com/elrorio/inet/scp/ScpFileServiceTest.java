/*
 * Exercises ScpFileService against one in-process ScpTestServer shared by every test: start
 * creates it once, and stop closes the service before the server. The tests upload and download a
 * single file and a directory tree, and check that preserved modification times survive both
 * directions. They also check that a missing remote file or directory surfaces as an
 * OperationException caused by an ScpException while the session stays open, and how a remote
 * command line is quoted. Events records start and completion lines and counts progress calls, so
 * the callbacks of an upload and a download can be compared.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.CommandLine;
import com.elrorio.inet.scp.protocol.marshaling.CommandOption;
import com.elrorio.inet.sftp.FileService;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.LicenseChecker;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class ScpFileServiceTest {

    /**
     * A fixed epoch time in milliseconds, with offsets of 1000 and 5000 telling files apart in the
     * time checks.
     */
    private static final long TIME = 1_400_000_000_000L;

    /**
     * Static because it is shared by all tests through start and stop, so each test uses its own
     * remote names (a.bin, tree, t1.txt, t2.txt).
     */
    private static ScpTestServer server;
    private static ScpFileService scp;

    /**
     * JUnit gives each test a fresh local directory.
     */
    @TempDir
    Path local;

    @BeforeAll
    static void start() throws Exception {
        server = new ScpTestServer();
        scp = server.service();
    }

    @AfterAll
    static void stop() throws Exception {
        scp.close();
        server.close();
    }

    @Test
    void constructingScpIsRefusedByTheLicenceCheck() {
        // Building Scp directly must fail with exactly the licence checker's error message.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new Scp(new SshParameters("127.0.0.1", server.port(), ScpTestServer.USER, ScpTestServer.PASSWORD)));
        assertEquals(new LicenseChecker().getErrorMessage(), e.getMessage());
    }

    @Test
    void fileUploadedAndDownloadedBackSameBytes() throws Exception {
        byte[] data = new byte[100_000];
        new Random(9).nextBytes(data);
        Events up = new Events();
        // The null in the time position means no modification time is sent, unlike
        // preserveKeepsModificationTimes, which passes TIME there.
        scp.writeFile(new ByteArrayInputStream(data), ".", "a.bin", data.length, null, null, up);
        assertArrayEquals(data, Files.readAllBytes(server.root.resolve("a.bin")));
        // One start line with name and size and one completion line with the total, e.g. "started
        // a.bin 100000" and "completed 100000".
        assertEquals(List.of("started a.bin " + data.length, "completed " + data.length), up.list);

        ByteArrayOutputStream back = new ByteArrayOutputStream();
        Events down = new Events();
        // With preserve false, readFile returns null; with true, it returns the remote time, as
        // preserveKeepsModificationTimes checks.
        assertEquals(null, scp.readFile("a.bin", back, false, down));
        assertArrayEquals(data, back.toByteArray());
        assertEquals(up.list, down.list);
        // More than one progress call each way shows that 100,000 bytes are reported in several
        // steps, not all at once.
        assertTrue(up.progress > 1 && down.progress > 1);
    }

    @Test
    void directoryTreeUploadedAndDownloadedWithTimes() throws Exception {
        // The tree holds a top-level file, a nested file with a fixed time and an empty directory,
        // which must still be created on both sides.
        Path tree = Files.createDirectories(local.resolve("src/sub"));
        Files.createDirectories(local.resolve("src/empty"));
        Files.write(local.resolve("src/x.txt"), "x".getBytes());
        Files.write(tree.resolve("y.txt"), "yy".getBytes());
        Files.setLastModifiedTime(tree.resolve("y.txt"), FileTime.fromMillis(TIME));
        scp.writeDirectory(local.resolve("src").toFile(), ".", "tree", null, true, new Events());
        assertEquals("x", Files.readString(server.root.resolve("tree/x.txt")));
        assertEquals("yy", Files.readString(server.root.resolve("tree/sub/y.txt")));
        assertTrue(Files.isDirectory(server.root.resolve("tree/empty")));

        assertEquals(TIME, Files.getLastModifiedTime(server.root.resolve("tree/sub/y.txt")).toMillis());
        // The remote sub directory gets a new time after the upload, so the check on dst/tree/sub
        // shows that the download takes directory times from the server.
        Files.setLastModifiedTime(server.root.resolve("tree/sub"), FileTime.fromMillis(TIME + 1000));
        File into = Files.createDirectories(local.resolve("dst")).toFile();
        // The downloaded tree lands under into as dst/tree, keeping the remote directory's name.
        scp.readDirectory("tree", into, true, new Events());
        assertEquals("x", Files.readString(local.resolve("dst/tree/x.txt")));
        assertEquals("yy", Files.readString(local.resolve("dst/tree/sub/y.txt")));
        assertTrue(Files.isDirectory(local.resolve("dst/tree/empty")));
        assertEquals(TIME, Files.getLastModifiedTime(local.resolve("dst/tree/sub/y.txt")).toMillis());
        assertEquals(TIME + 1000, Files.getLastModifiedTime(local.resolve("dst/tree/sub")).toMillis());
    }

    @Test
    void preserveKeepsModificationTimes() throws Exception {
        scp.writeFile(new ByteArrayInputStream("t".getBytes()), ".", "t1.txt", 1, null, TIME, new Events());
        assertEquals(TIME, Files.getLastModifiedTime(server.root.resolve("t1.txt")).toMillis());

        Files.write(server.root.resolve("t2.txt"), "u".getBytes());
        Files.setLastModifiedTime(server.root.resolve("t2.txt"), FileTime.fromMillis(TIME + 5000));
        // Preserve true makes readFile return t1's remote time, which the earlier upload set to
        // TIME.
        assertEquals(TIME, scp.readFile("t1.txt", new ByteArrayOutputStream(), true, new Events()));
        // The wildcard matches t1.txt and t2.txt, and each downloaded copy takes its own remote
        // time, TIME and TIME + 5000.
        scp.readFiles("t*.txt", local.toFile(), true, new Events());
        assertEquals(TIME, Files.getLastModifiedTime(local.resolve("t1.txt")).toMillis());
        assertEquals(TIME + 5000, Files.getLastModifiedTime(local.resolve("t2.txt")).toMillis());
    }

    @Test
    void missingRemoteFileFailsWithScpExceptionAndTheSessionGoesOn() throws Exception {
        FileService.OperationException e = assertThrows(FileService.OperationException.class,
                () -> scp.readFile("missing.bin", new ByteArrayOutputStream(), false, new Events()));
        assertInstanceOf(ScpException.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("missing.bin"), e.getCause().getMessage());

        e = assertThrows(FileService.OperationException.class,
                () -> scp.writeFile(new ByteArrayInputStream(new byte[1]), "no/such/dir", "f", 1, null, null, new Events()));
        assertInstanceOf(ScpException.class, e.getCause());
        // Both failures hit single operations only, and the shared session must still be usable by
        // the other tests.
        assertTrue(scp.isOpen());
    }

    @Test
    void commandLineQuotesAPathForTheRemoteShell() {
        assertEquals("scp -f a/b.txt", ScpFileService.format(new CommandLine("a/b.txt", CommandOption.READ)));
        // A path with shell characters is wrapped in single quotes, and each embedded quote
        // becomes '\'' (close, escaped quote, reopen), while a plain path stays unquoted.
        assertEquals("scp -f 'x;y '\\''z'\\''.txt'", ScpFileService.format(new CommandLine("x;y 'z'.txt", CommandOption.READ)));
    }

    private static final class Events implements FileService.TransferListener {
        final List<String> list = new ArrayList<>();
        int progress;

        @Override
        public void onTransferStarted(String fileName, long fileSize) {
            list.add("started " + fileName + " " + fileSize);
        }

        @Override
        public void onTransferProgress(long currentProgress) {
            progress++;
        }

        @Override
        public void onTransferCompleted(long totalBytes) {
            list.add("completed " + totalBytes);
        }
    }
}
