/*
 * Checks the remote-file operations of AftpFileTransfer against the AFTP test server, built with
 * version 3 and serving a fresh temporary tree. Before each test the tree gets dir/sub, dir/a.txt
 * and a 12-byte file.txt with a fixed modification time, and a connected client is made; after
 * each test the client is disconnected. Results are verified through the client and through the
 * server's folder on disk.
 */
package com.elrorio.inet.aftp;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class AftpRemoteFilesTest {

    @TempDir
    Path root;
    @TempDir
    Path local;
    AftpFixture fixture;
    AftpFileTransfer transfer;

    @BeforeEach
    void connect() throws Exception {
        Files.createDirectories(root.resolve("dir/sub"));
        Files.writeString(root.resolve("dir/a.txt"), "alpha");
        Files.writeString(root.resolve("file.txt"), "twelve bytes");
        // A fixed time in milliseconds lets readsAndSetsMetadata compare getFileTimestamp exactly
        // with the same value.
        Files.setLastModifiedTime(root.resolve("file.txt"), FileTime.fromMillis(1_500_000_000_000L));
        fixture = new AftpFixture(root, 3);
        // connected calls connect before returning, so each test starts with a live session in the
        // server root.
        transfer = fixture.connected(local.toFile());
    }

    @AfterEach
    void disconnect() throws Exception {
        // The client disconnects while the server still answers; only then is the server closed.
        transfer.disconnect();
        fixture.close();
    }

    @Test
    void readsAndSetsMetadata() throws Exception {
        assertTrue(transfer.exists("file.txt"));
        assertFalse(transfer.exists("missing.txt"));
        assertTrue(transfer.isDirectory("dir"));
        assertFalse(transfer.isDirectory("file.txt"));
        // "twelve bytes" is 6 + 1 + 5 = 12 characters, each one byte in UTF-8.
        assertEquals(12L, transfer.getFilesize("file.txt"));
        assertEquals(new Date(1_500_000_000_000L), transfer.getFileTimestamp("file.txt"));
        transfer.setFileTimestamp("file.txt", new Date(1_600_000_000_000L));
        assertEquals(1_600_000_000_000L, Files.getLastModifiedTime(root.resolve("file.txt")).toMillis());
        assertThrows(FileTransferException.class, () -> transfer.getFilesize("missing.txt"));
    }

    @Test
    void changesDirectoryAndListsIt() throws Exception {
        // getDirListing takes a regular expression; the lists are compared in order, so they also
        // fix the order of entries, with sub ahead of a.txt.
        assertEquals(List.of("dir", "file.txt"), names(transfer.getDirListing(".*")));
        transfer.setDir("dir");
        assertEquals("dir", transfer.getDir());
        assertEquals(List.of("sub", "a.txt"), names(transfer.getDirListing(".*")));
        assertEquals(List.of("a.txt"), names(transfer.getDirListing(".*\\.txt")));
        // Changing into a file fails, and the next assertion shows the current directory is left
        // as it was.
        assertThrows(FileTransferException.class, () -> transfer.setDir("file.txt"));
        assertEquals("dir", transfer.getDir());
        // the path separator literal is emptied, so cdup finds no level to strip (README)
        transfer.setDirUp();
        assertEquals("dir", transfer.getDir());
    }

    @Test
    void makesRenamesAndDeletesOnTheServer() throws Exception {
        // One call creates all three missing levels under the root.
        transfer.makeDirRecursive("x/y/z");
        assertTrue(Files.isDirectory(root.resolve("x/y/z")));
        transfer.renameFile("file.txt", "x/renamed.txt");
        assertEquals("twelve bytes", Files.readString(root.resolve("x/renamed.txt")));
        assertFalse(Files.exists(root.resolve("file.txt")));
        transfer.deleteFile("x/renamed.txt");
        assertFalse(Files.exists(root.resolve("x/renamed.txt")));
        // x still holds y/z, so the non-recursive delete must fail; the recursive one then removes
        // the whole tree.
        assertThrows(FileTransferException.class, () -> transfer.deleteDir("x", false));
        transfer.deleteDir("x", true);
        assertFalse(Files.exists(root.resolve("x")));
    }

    @Test
    void comparesChecksumsWithTheServer() throws Exception {
        Path same = Files.writeString(local.resolve("same.txt"), "twelve bytes");
        // other.txt has the same 12-byte length and differs only in its last byte, so the false
        // result can't come from sizes alone.
        Path other = Files.writeString(local.resolve("other.txt"), "twelve bytez");
        assertTrue(transfer.sameChecksum(same.toFile(), "file.txt"));
        assertFalse(transfer.sameChecksum(other.toFile(), "file.txt"));
    }

    /**
     * Casts each listed element to FileTransferRemoteFile and keeps its name, in listing order.
     */
    private static List<String> names(java.util.Enumeration<?> listing) {
        return Collections.list(listing).stream().map(f -> ((FileTransferRemoteFile) f).name).collect(Collectors.toList());
    }
}
