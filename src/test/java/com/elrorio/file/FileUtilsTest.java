/*
 * Exercises FileUtils copy, move, recursive delete and pattern delete on a small temporary tree,
 * checking both the files on disk and the events a listener records. fileUtils() attaches a
 * listener that turns each event into a short string in the shared events list, and tree() builds
 * src/a.txt and src/sub/b.txt under the given root. The events list is cleared between steps so
 * each assertion sees only the events of the step just run.
 */
package com.elrorio.file;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileUtilsTest {

    /**
     * Filled by the listener from fileUtils(); JUnit's default per-method lifecycle gives each
     * test a new, empty list.
     */
    private final List<String> events = new ArrayList<>();

    private FileUtils fileUtils() {
        FileUtils utils = new FileUtils();
        utils.addListener(new FileListener() {
            public void fileCopied(FileCopyEvent e) {
                // Records the copied file's name and the name of the directory it landed in, so
                // src/a.txt copied into copies becomes "copied a.txt src" because the target is
                // copies/src/a.txt.
                events.add("copied " + new File(e.from).getName() + " " + new File(e.to).getParentFile().getName());
            }

            public void fileDeleted(FileDeleteEvent e) {
                // Only the last path segment is kept, so a deleted directory shows as, for
                // example, "deleted sub".
                events.add("deleted " + new File(e.name).getName());
            }

            public void fileRenamed(FileEvent e) {
                events.add("renamed");
            }
        });
        return utils;
    }

    private static File tree(File root) throws Exception {
        File src = new File(root, "src");
        new File(src, "sub").mkdirs();
        // Written as US-ASCII and read back the same way, so the string comparison is byte for
        // byte.
        Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.US_ASCII));
        return src;
    }

    @Test
    void copyMoveAndDeleteATreeWithEvents(@TempDir File root) throws Exception {
        File src = tree(root);
        File copies = new File(root, "copies");
        copies.mkdir();
        FileUtils utils = fileUtils();

        // Copying into an existing directory is expected to recreate src beneath it, giving
        // copies/src/sub/b.txt.
        utils.copy(src, copies);
        assertEquals("beta", new String(Files.readAllBytes(new File(copies, "src/sub/b.txt").toPath()), StandardCharsets.US_ASCII));
        assertTrue(events.contains("copied a.txt src") && events.contains("copied b.txt sub"), events.toString());
        // Exactly two events for two files, so creating the directories src and sub raises no copy
        // event.
        assertEquals(2, events.size());

        events.clear();
        File moved = new File(root, "moved");
        moved.mkdir();
        // A move is expected to copy and then delete, so both kinds of event appear; containsAll
        // checks membership, not order.
        utils.move(src, moved);
        assertFalse(src.exists());
        assertTrue(new File(moved, "src/sub/b.txt").isFile());
        assertTrue(events.containsAll(List.of("copied a.txt src", "copied b.txt sub", "deleted a.txt", "deleted b.txt", "deleted sub", "deleted src")), events.toString());

        events.clear();
        utils.deleteRecursively(copies);
        assertFalse(copies.exists());
        // copies holds src/a.txt, src/sub/b.txt, sub, src and copies itself: five deletions, with
        // the root last, so children go before their parent.
        assertEquals(5, events.size());
        assertEquals("deleted copies", events.get(4));
    }

    @Test
    void deleteMatchingTakesOnlyMatchingFilesAndCopyOfAMissingSourceFails(@TempDir File root) throws Exception {
        File src = tree(root);
        Files.write(new File(src, "c.log").toPath(), new byte[1]);
        FileUtils utils = fileUtils();

        // Only a.txt matches: c.log has another extension and sub/b.txt survives, so the pattern
        // is applied to src's own entries and not to subdirectories.
        utils.deleteMatching(src, "*.txt");
        assertEquals(List.of("deleted a.txt"), events);
        assertTrue(new File(src, "c.log").exists() && new File(src, "sub/b.txt").exists());

        // Copying a source that does not exist must raise IOException rather than silently doing
        // nothing.
        assertThrows(java.io.IOException.class, () -> utils.copy(new File(root, "missing"), root));
    }
}
