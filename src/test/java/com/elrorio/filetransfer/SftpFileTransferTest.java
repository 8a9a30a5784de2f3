/*
 * Runs SftpFileTransfer against an SftpTestServer started once for the class; each test gets a
 * newly connected transfer whose local directory is its temporary directory, and disconnect()
 * closes it afterwards. Results are checked by reading and writing server.root directly. The tests
 * cover navigation, multi-block uploads and downloads with resume, remote file and directory
 * operations, tree and pattern copies, listener events from the underlying Sftp object, and the
 * exceptions for a missing file and a wrong password.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpFileNotFoundException;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.sftp.events.SftpDownloadCompleteEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpUploadCompleteEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class SftpFileTransferTest {
    private static SftpTestServer server;
    /**
     * Replaced before each test by connect() and closed after it by disconnect().
     */
    private SftpFileTransfer transfer;
    @TempDir
    Path local;

    @BeforeAll
    static void startServer() throws Exception {
        server = new SftpTestServer();
    }

    @AfterAll
    static void stopServer() throws IOException {
        server.close();
    }

    @BeforeEach
    void connect() throws Exception {
        transfer = transfer(SftpTestServer.PASSWORD);
        transfer.connect();
    }

    @AfterEach
    void disconnect() throws Exception {
        transfer.disconnect();
    }

    /**
     * Builds without connecting, so a test can make a second transfer with another password; the
     * port comes from the running server.
     */
    private SftpFileTransfer transfer(String password) throws FileTransferException {
        SftpFileTransfer t = new SftpFileTransfer("127.0.0.1", SftpTestServer.USER, password);
        t.setPort(server.port());
        t.setLocalDir(local.toFile());
        return t;
    }

    /**
     * A fixed seed gives the same bytes on every run.
     */
    private static byte[] randomBytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    @Test
    void navigatesAndLists() throws Exception {
        Files.createDirectories(server.root.resolve("nav/inner"));
        Files.write(server.root.resolve("nav/a.txt"), new byte[3]);
        // A new session starts at the server root.
        assertEquals("/", transfer.getDir());
        transfer.setDir("nav");
        assertEquals("/nav", transfer.getDir());
        List<String> names = Collections.list(transfer.getNameListing());
        Collections.sort(names);
        assertEquals(List.of("a.txt", "inner"), names);
        assertTrue(transfer.getDirListingAsString().contains("a.txt"));
        transfer.setDir("inner");
        // From /nav/inner two steps up lead to /nav and then to "/".
        transfer.setDirUp();
        assertEquals("/nav", transfer.getDir());
        transfer.setDirUp();
        assertEquals("/", transfer.getDir());
    }

    @Test
    void uploadsAndDownloadsSeveralBlocksAndResumes() throws Exception {
        // Five full blocks plus 1234 bytes, so the transfer crosses several block boundaries and
        // ends on a partial block.
        byte[] data = randomBytes(5 * Sftp.DEFAULT_BLOCK_SIZE + 1234, 1);
        File source = local.resolve("big.bin").toFile();
        Files.write(source.toPath(), data);
        transfer.upload(source, "big.bin");
        assertArrayEquals(data, Files.readAllBytes(server.root.resolve("big.bin")));
        // download returns the local File it wrote.
        File back = transfer.download("back.bin", "big.bin");
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        // resume an upload: the server holds the first part, the rest follows from the offset
        int offset = 2 * Sftp.DEFAULT_BLOCK_SIZE + 7;
        Files.write(server.root.resolve("part.bin"), java.util.Arrays.copyOf(data, offset));
        // The server file already holds the first offset bytes; resumeUpload writes the rest from
        // that offset to complete it.
        transfer.resumeUpload(source, "part.bin", offset);
        assertArrayEquals(data, Files.readAllBytes(server.root.resolve("part.bin")));

        // resume a download into a stream
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        // Only the tail is written to the stream: data.length - offset = 3 blocks + 1227 bytes.
        transfer.resumeDownload(rest, "big.bin", offset);
        assertArrayEquals(java.util.Arrays.copyOfRange(data, offset, data.length), rest.toByteArray());
    }

    @Test
    void managesRemoteFilesAndDirectories() throws Exception {
        // Creates a, a/b and a/b/c in one call.
        transfer.makeDirRecursive("a/b/c");
        assertTrue(transfer.isDirectory("a/b/c"));
        Files.write(server.root.resolve("a/b/c/f.txt"), "hello".getBytes());
        assertTrue(transfer.exists("a/b/c/f.txt"));
        assertFalse(transfer.isDirectory("a/b/c/f.txt"));
        assertEquals(5, transfer.getFilesize("a/b/c/f.txt"));

        // A whole number of seconds; it is checked through the transfer and also on the server's
        // file itself.
        Date time = new Date(1_500_000_000_000L);
        transfer.setFileTimestamp("a/b/c/f.txt", time);
        assertEquals(time, transfer.getFileTimestamp("a/b/c/f.txt"));
        assertEquals(time.getTime(), Files.getLastModifiedTime(server.root.resolve("a/b/c/f.txt")).toMillis());

        // The rename moves the file to another directory as well as renaming it.
        transfer.renameFile("a/b/c/f.txt", "a/g.txt");
        assertFalse(transfer.exists("a/b/c/f.txt"));
        assertTrue(Files.exists(server.root.resolve("a/g.txt")));
        transfer.deleteFile("a/g.txt");
        assertFalse(transfer.exists("a/g.txt"));

        Files.write(server.root.resolve("a/b/h.txt"), new byte[1]);
        // true deletes a with everything under it: b, c and h.txt.
        transfer.deleteDir("a", true);
        assertFalse(Files.exists(server.root.resolve("a")));
    }

    @Test
    void copiesTreesAndPatterns() throws Exception {
        Path tree = local.resolve("tree");
        Files.createDirectories(tree.resolve("sub"));
        Files.write(tree.resolve("one.txt"), "1".getBytes());
        Files.write(tree.resolve("sub/two.txt"), "22".getBytes());
        // The local tree directory is recreated under the remote working directory, "/", as
        // tree/one.txt and tree/sub/two.txt.
        transfer.uploadDir(tree.toFile());
        assertEquals("22", Files.readString(server.root.resolve("tree/sub/two.txt")));

        File into = local.resolve("into").toFile();
        assertTrue(into.mkdir());
        transfer.setLocalDir(into);
        // The remote tree is recreated inside the local directory into, as into/tree.
        transfer.downloadDir("tree");
        assertEquals("1", Files.readString(into.toPath().resolve("tree/one.txt")));
        assertEquals("22", Files.readString(into.toPath().resolve("tree/sub/two.txt")));

        transfer.setLocalDir(local.toFile());
        Files.write(local.resolve("m1.dat"), "x".getBytes());
        Files.write(local.resolve("m2.dat"), "y".getBytes());
        Files.write(local.resolve("other.txt"), "z".getBytes());
        // The glob m*.dat takes m1.dat and m2.dat but not other.txt.
        transfer.mupload("m*.dat");
        assertTrue(Files.exists(server.root.resolve("m1.dat")) && Files.exists(server.root.resolve("m2.dat")));
        assertFalse(Files.exists(server.root.resolve("other.txt")));

        transfer.setLocalDir(into);
        transfer.mdownload("m?.dat");
        assertEquals("y", Files.readString(into.toPath().resolve("m2.dat")));
        assertFalse(Files.exists(into.toPath().resolve("other.txt")));
    }

    @Test
    void raisesListingAndTransferEvents() throws Exception {
        Files.createDirectories(server.root.resolve("ev"));
        // Exactly three blocks, so the final progress count equals the file size.
        Files.write(server.root.resolve("ev/ev.txt"), randomBytes(3 * Sftp.DEFAULT_BLOCK_SIZE, 2));
        transfer.setDir("ev");
        List<Object> events = new ArrayList<>();
        ((Sftp) transfer.getImplementation()).addSftpListener(new SftpListener() {
            public void dirListing(SftpListingEvent event) {
                // The enumeration is copied into a list so its files can be inspected later.
                events.add(Collections.list(event.getFiles()));
            }

            public void progress(SftpProgressEvent event) {
                events.add(event);
            }

            public void uploadComplete(SftpUploadCompleteEvent event) {
                events.add(event);
            }

            public void downloadComplete(SftpDownloadCompleteEvent event) {
                events.add(event);
            }
        });
        transfer.getDirListing(".*");
        // The listing event is the first one recorded, and ev.txt is the only entry in the
        // directory.
        List<?> listed = (List<?>) events.get(0);
        assertEquals("ev.txt", ((SftpFile) listed.get(0)).getFilename());

        transfer.download("ev.txt");
        // After a download the last event is the completion and the one before it the final
        // progress event.
        SftpProgressEvent last = (SftpProgressEvent) events.get(events.size() - 2);
        assertEquals(3 * Sftp.DEFAULT_BLOCK_SIZE, last.getBytes());
        assertEquals(SftpProgressEvent.DOWNLOAD, last.getMode());
        SftpDownloadCompleteEvent done = (SftpDownloadCompleteEvent) events.get(events.size() - 1);
        assertEquals(3L * Sftp.DEFAULT_BLOCK_SIZE, done.getFilesize());
    }

    @Test
    void reportsMissingFileAndWrongPassword() throws Exception {
        // A missing remote file is wrapped in FileTransferException with SftpFileNotFoundException
        // as its cause.
        FileTransferException missing = assertThrows(FileTransferException.class, () -> transfer.download("nothing-here.txt"));
        assertInstanceOf(SftpFileNotFoundException.class, missing.getCause());
        SftpFileTransfer wrong = transfer("wrong");
        // A rejected password raises the more specific FileTransferAuthenticationException and
        // leaves the transfer unconnected.
        assertThrows(FileTransferAuthenticationException.class, wrong::connect);
        assertFalse(wrong.isConnected());
    }
}
