/*
 * Starts the FTP shell as a separate JVM process against the in-process FTP test server and drives
 * it through standard input, as a person would type. It then checks the shell's output, its exit
 * code and the files on both sides. The child gets this JVM's class path, the server's port and
 * credentials as arguments, and the temporary directory as its working directory, so local names
 * in put and get resolve there.
 */
package com.elrorio.ftcl;

import com.elrorio.inet.ftp.FtpTestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(120)
class FullFtpShellTest {

    /** The class path of this JVM, also where a launcher keeps it in a class loader of its own. */
    private static String classPath() throws Exception {
        // A LinkedHashSet keeps the java.class.path entries first, in their order, and drops any
        // entry the class loader walk below finds again.
        Set<String> entries = new LinkedHashSet<String>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        // Walks from the context loader up through its parents; URLs held only by a URLClassLoader
        // are appended after the property's entries.
        for (ClassLoader l = Thread.currentThread().getContextClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) l).getURLs()) {
                    entries.add(new File(url.toURI()).getPath());
                }
            }
        }
        return String.join(File.pathSeparator, entries);
    }

    @Test
    void personRunsTheFtpShell(@TempDir Path work) throws Exception {
        try (FtpTestServer server = new FtpTestServer()) {
            Files.write(work.resolve("up.txt"), "from the shell".getBytes(StandardCharsets.UTF_8));
            Files.write(server.root.resolve("down.txt"), "to the shell".getBytes(StandardCharsets.UTF_8));
            Files.write(server.root.resolve("a(1).txt"), new byte[1]);
            Files.write(server.root.resolve("a1.txt"), new byte[1]);
            String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            // Standard error is merged into standard output, so every assertion message below
            // shows all that the child printed.
            Process process = new ProcessBuilder(java, "-cp", classPath(), FullFtpShell.class.getName(),
                                                 "127.0.0.1", "-port", String.valueOf(server.port()),
                                                 "-user", FtpTestServer.USER, "-password", FtpTestServer.PASSWORD)
                    .directory(work.toFile()).redirectErrorStream(true).start();
            // Closing the stream at the end of this block sends end of input after bye.
            try (OutputStream in = process.getOutputStream()) {
                in.write(("ls\nput up.txt\nget down.txt\nquote SYST\nmdelete a(1).txt\nbye\n").getBytes(StandardCharsets.UTF_8));
            }
            // All output is read before waitFor, so the child can't stall on a full pipe;
            // readAllBytes returns once the child closes its output.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
            assertEquals(0, process.exitValue(), output);
            assertTrue(output.contains("down.txt"), output);
            // 215 UNIX is expected as the server's reply to the SYST sent by quote, printed by the
            // shell.
            assertTrue(output.contains("215 UNIX"), output);
            assertEquals("from the shell", Files.readString(server.root.resolve("up.txt")));
            assertEquals("to the shell", Files.readString(work.resolve("down.txt")));
            // mdelete's pattern takes only * and ? as wildcards
            assertFalse(Files.exists(server.root.resolve("a(1).txt")), output);
            // Read as a regular expression, a(1).txt would also match a1.txt, so a1.txt remaining
            // shows the parentheses were taken literally.
            assertTrue(Files.exists(server.root.resolve("a1.txt")), output);
        }
    }
}
