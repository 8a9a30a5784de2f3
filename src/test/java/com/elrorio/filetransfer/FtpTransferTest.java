/*
 * Runs FtpTransfer, as FtpFileTransferFactory builds it, against one FtpTestServer shared by all
 * tests, whose root directory the tests read and write directly to check results. open() builds
 * parameters with the server's port, the test user, a chosen password and passive flag, and the
 * per-test temporary directory as local directory, then connects. Local names given to upload and
 * download are relative and resolve against that local directory. Every test disconnects in a
 * finally block so a failed assertion does not leave a session open on the shared server.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpTestServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** FtpTransfer as FtpFileTransferFactory opens it, against Apache FtpServer. */
@Timeout(60)
class FtpTransferTest {
    /**
     * Started once in start() and closed in stop(), so all tests of the class share one server.
     */
    private static FtpTestServer server;

    /**
     * A fresh directory per test, used as the transfer's local directory.
     */
    @TempDir
    Path local;

    @BeforeAll
    static void start() throws Exception {
        server = new FtpTestServer();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private FileTransfer open(String password, Boolean passive) throws Exception {
        // Only host, port, user, password, local directory and passive flag are filled in; every
        // other position is null.
        FtpFileTransferParameters parameters = new FtpFileTransferParameters("127.0.0.1", server.port(), null, FtpTestServer.USER, password,
                null, null, null, null, local.toFile(), passive, null, null, null, null, null, null, null, null, null);
        FileTransfer transfer = new FtpFileTransferFactory().transferFor(parameters);
        transfer.connect();
        return transfer;
    }

    private static String read(Path path) throws Exception {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    @Test
    void sessionDirectoriesListingAndRawCommand() throws Exception {
        Files.createDirectories(server.root.resolve("docs/old"));
        Files.write(server.root.resolve("docs/readme.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        FileTransfer transfer = open(FtpTestServer.PASSWORD, null);
        try {
            assertTrue(transfer.isConnected());
            // A new session starts at the server root, "/".
            assertEquals("/", transfer.getDir());
            // A relative path two levels deep; setDirUp then moves up exactly one level, to /docs.
            transfer.setDir("docs/old");
            assertEquals("/docs/old", transfer.getDir());
            transfer.setDirUp();
            assertEquals("/docs", transfer.getDir());
            String listing = transfer.getDirListingAsString();
            assertTrue(listing.contains("readme.txt") && listing.contains("old"), listing);
            // Names arrive in the server's order, so they are sorted before comparing.
            assertEquals(Arrays.asList("old", "readme.txt"), sorted(Collections.list(transfer.getNameListing())));
            // the server says UNIX, and the Unix parser's month names are emptied literals: no entry is parsed
            assertFalse(transfer.getDirListing(".*").hasMoreElements());
            // issueCommand is reached through a cast to FtpTransfer; the reply keeps its numeric
            // code at the start.
            String reply = ((FtpTransfer) transfer).issueCommand("SYST");
            assertTrue(reply.startsWith("215 UNIX"), reply);
        } finally {
            transfer.disconnect();
        }
        assertFalse(transfer.isConnected());
    }

    private static java.util.List<String> sorted(java.util.List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    void wrongPasswordFailsWithFileTransferException() {
        long start = System.currentTimeMillis();
        // A bad password must surface as FileTransferException.
        assertThrows(FileTransferException.class, () -> open("wrong", null));
        // And it must do so within 20 seconds, so a refused login is not retried or waited on at
        // length.
        assertTrue(System.currentTimeMillis() - start < 20000);
    }

    @Test
    void binaryAndAsciiTransfersAppendAndResume() throws Exception {
        // 100,000 random bytes from seed 7: reproducible, and binary enough that any line-ending
        // conversion would corrupt them.
        byte[] data = new byte[100_000];
        new Random(7).nextBytes(data);
        Files.write(local.resolve("blob.bin"), data);
        Files.write(local.resolve("text.txt"), "one\ntwo\n".getBytes(StandardCharsets.UTF_8));
        // passive false, so the first upload runs over an active data connection.
        FileTransfer transfer = open(FtpTestServer.PASSWORD, false);
        try {
            // binary, over an active data connection
            transfer.upload(new File("blob.bin"), "blob.bin");
            assertArrayEquals(data, Files.readAllBytes(server.root.resolve("blob.bin")));
            // Switching mode mid-session makes the following download use a passive data
            // connection.
            transfer.setPassive(true);
            // The local name comes first and the remote name second, so the file lands in local as
            // back.bin.
            transfer.download("back.bin", "blob.bin");
            assertArrayEquals(data, Files.readAllBytes(local.resolve("back.bin")));
            // resume: the first 1000 bytes are there, the rest is fetched from that offset
            Files.write(local.resolve("part.bin"), Arrays.copyOf(data, 1000));
            // The local file already holds bytes 0 to 999; resuming from 1000 adds the remaining
            // 99,000 to make the full 100,000.
            transfer.resumeDownload("part.bin", "blob.bin", 1000);
            assertArrayEquals(data, Files.readAllBytes(local.resolve("part.bin")));
            // append
            transfer.upload(new File("blob.bin"), "blob.bin", true);
            assertEquals(2L * data.length, transfer.getFilesize("blob.bin"));
            // ascii: CRLF on the wire, the same text back
            transfer.setAscii();
            transfer.upload(new File("text.txt"), "text.txt");
            transfer.download("text-back.txt", "text.txt");
            assertEquals("one\ntwo\n", read(local.resolve("text-back.txt")));
            assertEquals("one\ntwo\n", read(server.root.resolve("text.txt")));
        } finally {
            transfer.disconnect();
        }
    }

    @Test
    void remoteFileSystemOperations() throws Exception {
        Files.write(local.resolve("a.txt"), "abc".getBytes(StandardCharsets.UTF_8));
        FileTransfer transfer = open(FtpTestServer.PASSWORD, null);
        try {
            // All three levels are created, and the next assertion shows the working directory
            // stays at "/".
            transfer.makeDirRecursive("x/y/z");
            assertTrue(Files.isDirectory(server.root.resolve("x/y/z")));
            assertEquals("/", transfer.getDir());
            assertTrue(transfer.isDirectory("x/y"));
            transfer.upload(new File("a.txt"), "x/y/a.txt");
            assertTrue(transfer.exists("x/y/a.txt"));
            assertFalse(transfer.isDirectory("x/y/a.txt"));
            transfer.renameFile("x/y/a.txt", "x/y/b.txt");
            assertEquals(3, transfer.getFilesize("x/y/b.txt"));
            // Server time is compared with the local clock, allowing two minutes either way.
            long mtime = transfer.getFileTimestamp("x/y/b.txt").getTime();
            assertTrue(Math.abs(mtime - System.currentTimeMillis()) < 120_000, new Date(mtime).toString());
            // A whole number of seconds, so a timestamp kept only to the second still compares
            // equal.
            Date past = new Date(1_600_000_000_000L);
            transfer.setFileTimestamp("x/y/b.txt", past);
            assertEquals(past, transfer.getFileTimestamp("x/y/b.txt"));
            transfer.upload(new File("a.txt"), "x/c.txt");
            transfer.deleteFile("x/c.txt");
            assertFalse(transfer.exists("x/c.txt"));
            // true removes x even though x/y still holds b.txt.
            transfer.deleteDir("x", true);
            assertFalse(Files.exists(server.root.resolve("x")));
        } finally {
            transfer.disconnect();
        }
    }

    @Test
    void directoryTreesAndPatterns() throws Exception {
        // Builds tree/top.txt, tree/sub/deeper/leaf.txt and tree/more/twig.txt, plus m1.log,
        // m2.log and other.txt beside it for the pattern steps.
        Path tree = Files.createDirectories(local.resolve("tree/sub/deeper"));
        Files.write(local.resolve("tree/top.txt"), "top".getBytes(StandardCharsets.UTF_8));
        Files.write(tree.resolve("leaf.txt"), "leaf".getBytes(StandardCharsets.UTF_8));
        Files.write(Files.createDirectories(local.resolve("tree/more")).resolve("twig.txt"), "twig".getBytes(StandardCharsets.UTF_8));
        Files.write(local.resolve("m1.log"), "1".getBytes(StandardCharsets.UTF_8));
        Files.write(local.resolve("m2.log"), "2".getBytes(StandardCharsets.UTF_8));
        Files.write(local.resolve("other.txt"), "o".getBytes(StandardCharsets.UTF_8));
        FileTransfer transfer = open(FtpTestServer.PASSWORD, null);
        try {
            transfer.makeDirRecursive("trees");
            transfer.setDir("trees");
            // The local directory tree is recreated under the current remote directory, /trees.
            transfer.uploadDir(new File("tree"));
            assertEquals("leaf", read(server.root.resolve("trees/tree/sub/deeper/leaf.txt")));
            assertEquals("top", read(server.root.resolve("trees/tree/top.txt")));
            // Downloads go into a new local directory, copy, so they cannot collide with the
            // uploaded originals.
            transfer.setLocalDir(Files.createDirectories(local.resolve("copy")).toFile());
            transfer.downloadDir("tree");
            assertEquals("leaf", read(local.resolve("copy/tree/sub/deeper/leaf.txt")));
            assertEquals("top", read(local.resolve("copy/tree/top.txt")));
            // a directory listed after another one is still walked, and the working directory comes back
            transfer.setDir("tree");
            // getRemoteFileList walks the subdirectories and returns absolute paths of files
            // matching the regular expression; they are sorted because the walk order comes from
            // the server.
            assertEquals(Arrays.asList("/trees/tree/more/twig.txt", "/trees/tree/sub/deeper/leaf.txt", "/trees/tree/top.txt"),
                         sorted(new java.util.ArrayList<String>(transfer.getRemoteFileList(".*\\.txt"))));
            assertEquals("/trees/tree", transfer.getDir());

            // Back to the local root, where the .log files are.
            transfer.setLocalDir(local.toFile());
            transfer.makeDirRecursive("/logs");
            transfer.setDir("/logs");
            // A glob, not a regular expression: m1.log and m2.log match and other.txt does not, so
            // the remote listing holds exactly those two.
            transfer.mupload("*.log");
            assertEquals(Arrays.asList("m1.log", "m2.log"), sorted(Collections.list(transfer.getNameListing())));
            transfer.setLocalDir(Files.createDirectories(local.resolve("fetched")).toFile());
            // ? stands for one character; the count below confirms exactly the two .log files were
            // fetched into the empty directory.
            transfer.mdownload("m?.log");
            assertEquals("2", read(local.resolve("fetched/m2.log")));
            assertEquals(2, local.resolve("fetched").toFile().list().length);
        } finally {
            transfer.disconnect();
        }
    }
}
