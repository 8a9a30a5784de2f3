/*
 * Starts FtclScriptRunner as a person would, in a child JVM with the script on standard input, and
 * checks the exit code, the merged output and the effects on disk or on an FtpTestServer. start()
 * writes the whole script, closes the input and waits up to 60 seconds for the process to end
 * before any output is read. Arguments are passed to the runner positionally exactly as each test
 * gives them.
 */
package com.elrorio.ftcl;

import com.elrorio.inet.ftp.FtpTestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class FtclScriptRunnerTest {

    @TempDir
    Path dir;

    /** Starts the runner as a person would: a new JVM, the script on standard input. */
    private Process start(String script, String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Four fixed entries, java, -cp, the class path and the class name, followed by the
        // runner's arguments.
        String[] command = new String[4 + args.length];
        command[0] = java;
        command[1] = "-cp";
        // The runner's own code location comes first, then this JVM's class path.
        command[2] = Path.of(FtclScriptRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + System.getProperty("java.class.path");
        command[3] = FtclScriptRunner.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Standard error is merged, so error messages appear in the output that tests inspect.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        // A runner that does not finish within 60 seconds fails the test.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "runner did not finish");
        return process;
    }

    @Test
    void runsALocalScriptFromStandardInput() throws Exception {
        // echo prints its text and lmkdir creates a local directory at an absolute path inside the
        // temporary directory.
        Process process = start("echo made it\nlmkdir " + dir.resolve("out") + "\n", "", "localhost");
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.exitValue(), output);
        // trim removes the trailing line break, so the output must be exactly the echoed text.
        assertEquals("made it", output.trim());
        assertTrue(Files.isDirectory(dir.resolve("out")));
    }

    @Test
    void aBadScriptEndsWithExitCodeOne() throws Exception {
        Process process = start("nonsense here\n", "", "localhost");
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, process.exitValue(), output);
        assertTrue(output.contains("line 1"), output);
    }

    @Test
    void takesHostUserPortAndPasswordFromTheCommandLine() throws Exception {
        try (FtpTestServer server = new FtpTestServer()) {
            Path file = Files.writeString(dir.resolve("up.txt"), "from the command line");
            // connect takes no arguments here, so host, user, port and password come from the
            // command line; put with an absolute path lands on the server root as up.txt.
            Process process = start("connect\nput " + file + "\ndisconnect\n", "", "127.0.0.1", "", FtpTestServer.USER,
                    "", String.valueOf(server.port()), "", "30000", "", FtpTestServer.PASSWORD);
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(0, process.exitValue(), output);
            assertEquals("from the command line", Files.readString(server.root.resolve("up.txt")));
        }
    }
}
