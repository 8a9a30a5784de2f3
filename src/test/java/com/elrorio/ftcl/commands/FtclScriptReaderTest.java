/*
 * Runs FTCL scripts through FtclScriptReader.load with a fake transfer factory. The tests check
 * local file commands, capture of command output, how settings reach the transfer parameters, and
 * which failure raises which exception. The factory stores the parameters it gets in handed and
 * returns a proxy that logs each call in calls. Printed output lands in out through the
 * PrintStream passed in the parameters. JUnit creates a new test instance per test method, so out,
 * calls and handed start empty in each test.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferFactory;
import com.elrorio.filetransfer.FileTransferParameters;
import com.elrorio.filetransfer.Protocol;
import com.elrorio.filetransfer.TransferMode;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.cli.Console;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Bounds each test, so a script that blocks in run or sleep fails the test instead of hanging.
 */
@Timeout(30)
class FtclScriptReaderTest {

    @TempDir
    Path dir;

    /**
     * Receives everything the script prints.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<String> calls = new ArrayList<>();
    private FileTransferParameters handed;

    /**
     * FTP with every setting null except the output stream; autoflush keeps out current after each
     * println.
     */
    private FtclTransferParameters parameters() {
        return new FtclTransferParameters(Protocol.FTP, null, null, null, null, null, null, null, null,
                new PrintStream(out, true), null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /** Records what connect hands the factory and what the transfer is asked to do. */
    private FtclScriptReader reader() {
        FileTransferFactory factory = parameters -> {
            handed = parameters;
            return (FileTransfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{FileTransfer.class},
                    (proxy, method, args) -> {
                        // The last argument is logged only when it is a String or Boolean, giving
                        // entries such as "setDir /incoming" and "upload false".
                        Object last = args == null ? null : args[args.length - 1];
                        calls.add(method.getName() + (last instanceof String || last instanceof Boolean ? " " + last : ""));
                        // Boolean methods return false and all others return null.
                        return method.getReturnType() == boolean.class ? false : null;
                    });
        };
        // The console reads from empty input and its output is discarded.
        return new FtclScriptReader(factory, new Console(new StringReader(""), new PrintStream(new ByteArrayOutputStream())));
    }

    private void load(FtclScriptReader reader, FtclTransferParameters parameters, OptionMap options, String script) throws Exception {
        reader.load(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), parameters, options);
    }

    @Test
    void localCommandsPutTheFilesWhereTheScriptSays() throws Exception {
        Path source = Files.writeString(dir.resolve("source.txt"), "data");
        String script = String.join("\n",
                "# local commands only",
                "set base \"" + dir + "\"",
                "echo hello from $base}",
                "lmkdir $base}/a/b",
                "lcopy " + source + " " + dir.resolve("a/b"),
                "lmove " + dir.resolve("a/b/source.txt") + " " + dir.resolve("a/moved.txt"),
                "lrename " + dir.resolve("a/moved.txt") + " " + dir.resolve("a/renamed.txt"),
                "lcopy " + source + " " + dir.resolve("gone.txt"),
                "ldelete " + dir.resolve("gone.txt"),
                "lmkdir " + dir.resolve("tmp/x"),
                "lrmdir " + dir.resolve("tmp"),
                "run touch " + dir.resolve("touched"),
                "sleep 10",
                "");
        load(reader(), parameters(), new OptionMap(), script);

        assertEquals("hello from " + dir, out.toString().trim());
        assertTrue(Files.isDirectory(dir.resolve("a/b")));
        // The copy was moved and then renamed, so only a/renamed.txt holds the data, while the
        // original source stays in place.
        assertFalse(Files.exists(dir.resolve("a/b/source.txt")));
        assertFalse(Files.exists(dir.resolve("a/moved.txt")));
        assertEquals("data", Files.readString(dir.resolve("a/renamed.txt")));
        assertTrue(Files.exists(source));
        assertFalse(Files.exists(dir.resolve("gone.txt")));
        // lrmdir removed tmp together with its subdirectory x.
        assertFalse(Files.exists(dir.resolve("tmp")));
        assertTrue(Files.exists(dir.resolve("touched")));
    }

    @Test
    void runReadsACommandOutputLongerThanThePipeHolds() throws Exception {
        // seq prints 588895 bytes, one number per line; the check on the last line shows that run
        // read all of it.
        load(reader(), parameters(), new OptionMap(), "debug true\nrun seq 1 100000\n");

        assertTrue(out.toString().trim().endsWith("\n100000"));
    }

    @Test
    void settingsLandInTheParametersConnectHandsTheFactory() throws Exception {
        FtclTransferParameters parameters = parameters();
        OptionMap variables = new OptionMap();
        String script = String.join("\n",
                "protocol SFTP", "host example.org", "port 2222", "user alice", "password secret",
                "timeout 5000", "mode binary", "passive false", "encoding UTF-8", "lcd " + dir,
                "debug false", "stricthostcheck true", "count 3",
                "connect", "cd /incoming", "put file.txt", "");
        load(reader(), parameters, variables, script);

        // connect hands the factory the same parameters object given to load, with the script's
        // settings written into it.
        assertSame(parameters, handed);
        assertEquals(Protocol.SFTP, handed.getProtocol());
        assertEquals("example.org", handed.getHostname());
        assertEquals(2222, handed.getPort());
        assertEquals("alice", handed.getUsername());
        assertEquals("secret", handed.getPassword());
        // timeout sets the connection timeout in milliseconds, while count fills getTimeout.
        assertEquals(5000, handed.getConnectionTimeout().toMillis());
        assertEquals(dir.toFile(), handed.getLocalDirectory());
        assertEquals(Boolean.FALSE, handed.getUseDebugMode());
        assertEquals(TransferMode.BINARY, parameters.getTransferMode());
        assertEquals(Boolean.FALSE, parameters.getPassive());
        assertEquals("UTF-8", parameters.getWireEncoding());
        assertEquals(Boolean.TRUE, parameters.getStrictHostCheck());
        assertEquals(3L, parameters.getTimeout());
        // Settings are also stored as script variables, protocol in lower case.
        assertEquals("example.org", variables.get("host"));
        assertEquals("sftp", variables.get("protocol"));
        // put becomes upload with false as last argument; disconnect is called at the end although
        // the script has no disconnect line.
        assertEquals(List.of("addFileTransferListener", "connect", "setDir /incoming", "upload false", "disconnect"), calls);
    }

    @Test
    void aSyntaxErrorFailsWithFtclParseException() {
        // An unknown command, a missing second argument and an unclosed quote are all parse
        // errors, and the message names the offending line.
        FtclParseException e = assertThrows(FtclParseException.class,
                () -> load(reader(), parameters(), new OptionMap(), "echo fine\nfly away\n"));
        assertTrue(e.getMessage().contains("line 2"), e.getMessage());
        assertThrows(FtclParseException.class, () -> load(reader(), parameters(), new OptionMap(), "lcopy onlyone\n"));
        assertThrows(FtclParseException.class, () -> load(reader(), parameters(), new OptionMap(), "echo \"open\n"));
    }

    @Test
    void aRemoteCommandBeforeConnectFailsWithFtclException() {
        // cd before connect is a runtime error, not a parse error: the first echo ran, the second
        // never did, and the factory was never called.
        FtclException e = assertThrows(FtclException.class,
                () -> load(reader(), parameters(), new OptionMap(), "echo before\ncd /incoming\necho after\n"));
        assertFalse(e instanceof FtclParseException);
        assertEquals("before", out.toString().trim());
        assertNull(handed);
    }

    @Test
    void anUnknownVariableFailsTheScript() {
        // nobody is a variable the script never sets.
        assertThrows(FtclException.class, () -> load(reader(), parameters(), new OptionMap(), "echo $nobody}\n"));
    }
}
