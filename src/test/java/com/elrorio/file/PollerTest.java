/*
 * Runs FilePoller and FileSetPoller on their own timing and detects their reports only through the
 * timestamps of println calls on a replaced System.out. A report is recognised as two lines closer
 * together than a third of the polling interval. Each test first waits for a few quiet rounds to
 * confirm nothing is reported without a change, marks the current line count, then changes a
 * file's modification time or creates a file and waits up to about two seconds for a report after
 * that mark.
 */
package com.elrorio.file;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The pollers report on System.out: one line per polling round, one more line per reported file
 * (the texts are emptied literals), so a report shows as two lines printed in the same round.
 */
@Timeout(20)
class PollerTest {

    /**
     * Polling interval in milliseconds; a third of it, 50 ms, is the gap below which two lines
     * count as one round.
     */
    private static final int INTERVAL = 150;

    private final List<Long> lines = new ArrayList<>();
    private PrintStream original;

    @BeforeEach
    void captureOut() {
        original = System.out;
        // The replacement stream keeps no text: println(String) only records System.nanoTime(),
        // and lines written through other print methods are not counted.
        System.setOut(new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String x) {
                // The poller thread appends while the test thread reads, so every access to lines
                // locks on the list.
                synchronized (lines) {
                    lines.add(System.nanoTime());
                }
            }
        });
    }

    @AfterEach
    void restoreOut() {
        // Restores the real stream so later tests and the test runner print normally.
        System.setOut(original);
    }

    private int rounds() {
        synchronized (lines) {
            return lines.size();
        }
    }

    private void awaitLines(int count) throws InterruptedException {
        while (rounds() < count) {
            Thread.sleep(10);
        }
    }

    /** Whether two lines since {@code from} were printed in one round (well under the interval apart). */
    private boolean reportedSince(int from) {
        synchronized (lines) {
            for (int i = Math.max(from, 1); i < lines.size(); i++) {
                // 150 * 1_000_000L / 3 = 50,000,000 ns; the long literal keeps the product in long
                // arithmetic.
                if (lines.get(i) - lines.get(i - 1) < INTERVAL * 1_000_000L / 3) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean awaitReport(int from) throws InterruptedException {
        // At most 40 checks 50 ms apart, about two seconds, before giving up.
        for (int i = 0; i < 40 && !reportedSince(from); i++) {
            Thread.sleep(50);
        }
        return reportedSince(from);
    }

    @Test
    void filePollerReportsAChangedFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "watched.txt");
        Files.write(file.toPath(), new byte[]{1});
        FilePoller poller = new FilePoller(file, INTERVAL);
        poller.start();
        try {
            awaitLines(3);
            assertFalse(reportedSince(0));
            int mark = rounds();
            // Moving the timestamp a minute back makes it differ from the value the poller last
            // saw; assertTrue confirms the file system accepted the change.
            assertTrue(file.setLastModified(file.lastModified() - 60_000));
            assertTrue(awaitReport(mark));
        } finally {
            poller.stop();
        }
    }

    @Test
    void fileSetPollerReportsANewAndAChangedFile(@TempDir File dir) throws Exception {
        FileSetPoller poller = new FileSetPoller(new File[]{dir}, INTERVAL);
        poller.start();
        try {
            awaitLines(2);
            assertFalse(reportedSince(0));
            int mark = rounds();
            File file = new File(dir, "new.txt");
            Files.write(file.toPath(), new byte[]{1});
            assertTrue(awaitReport(mark));

            // Waits two more lines so the report of the new file is behind the mark before the
            // second change is made.
            awaitLines(rounds() + 2);
            mark = rounds();
            assertTrue(file.setLastModified(file.lastModified() - 60_000));
            assertTrue(awaitReport(mark));
        } finally {
            poller.stop();
        }
    }
}
