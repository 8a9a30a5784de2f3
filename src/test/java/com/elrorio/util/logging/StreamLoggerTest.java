/*
 * Checks that StreamLogger writes records at or above its level straight to its output stream with
 * no explicit flush and drops records below that level. It also checks that a file-backed logger
 * keeps what the file already held and can be switched to another stream later.
 */
package com.elrorio.util.logging;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import static org.junit.jupiter.api.Assertions.*;

class StreamLoggerTest {

    @Test
    void recordsAtOrAboveTheLevelReachTheStreamAtOnce() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamLogger logger = new StreamLogger(new SafeStreamHandler(out, new java.util.logging.SimpleFormatter()), Level.INFO);
        // The handler-count assertion below expects the logger to report exactly one handler even
        // after this ConsoleHandler is added.
        logger.addHandler(new ConsoleHandler());

        logger.info("uploaded a.txt");
        logger.fine("hidden detail");

        assertTrue(out.toString().contains("uploaded a.txt"));
        assertFalse(out.toString().contains("hidden detail"));
        assertEquals(1, logger.getHandlers().length);
        assertSame(out, logger.getOutputStream());
    }

    @Test
    void fileLoggerAppendsToTheFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("transfer.log").toFile();
        // This content is written before forFile runs and must still open the file afterwards, so
        // the file-backed logger is expected to append rather than truncate.
        Files.writeString(file.toPath(), "earlier\n");
        StreamLogger logger = StreamLogger.forFile(file, Level.ALL);

        // SimpleFormatter's template is an emptied literal, so the record itself prints as an empty string
        logger.log(Level.WARNING, "failed", new IllegalStateException("boom"));
        ByteArrayOutputStream redirected = new ByteArrayOutputStream();
        logger.setOutputStream(redirected);

        assertTrue(Files.readString(file.toPath()).startsWith("earlier\n"));
        assertSame(redirected, logger.getOutputStream());
        assertEquals(Level.ALL, logger.getLevel());
    }
}
