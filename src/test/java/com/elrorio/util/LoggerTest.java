/*
 * Checks that Logger drops messages below its current level, writes an exception's message
 * alongside the error text, and writes nothing after close. It also checks that setLevel changes
 * filtering while writing to a file.
 */
package com.elrorio.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoggerTest {

    @Test
    void logsToAStreamFromItsLevelUpUntilClosed() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The autoflush PrintStream makes each message visible in the byte buffer as soon as it is
        // written.
        Logger logger = new Logger(Logger$Level.INFO, new PrintStream(out, true));

        logger.fine("fine-message");
        logger.info("info-message");
        logger.error("error-message", new IOException("cause-message"));
        logger.close();
        // This message comes after close and must not reach the stream.
        logger.error("after-close");

        String text = out.toString();
        assertTrue(!text.contains("fine-message") && !text.contains("after-close"), text);
        assertTrue(text.contains("info-message") && text.contains("error-message") && text.contains("cause-message"), text);
        assertTrue(logger.isClosed());
    }

    @Test
    void logsToAFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "log.txt");
        Logger logger = new Logger(Logger$Level.FINE, new PrintStream(file));
        // Even with timestamps off, the checks below use endsWith, so each line may still carry
        // other leading text.
        logger.setShowTimestamp(false);

        logger.fine("first");
        // Raising the level to ERROR drops the following info message.
        logger.setLevel(Logger$Level.ERROR);
        logger.info("dropped");
        logger.error("second");
        logger.close();

        List<String> lines = Files.readAllLines(file.toPath());
        // Exactly two lines means each message fits on one line and the info message was dropped.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("first") && lines.get(1).endsWith("second"), lines.toString());
    }
}
