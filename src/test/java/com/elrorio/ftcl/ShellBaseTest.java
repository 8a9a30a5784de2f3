/*
 * Tests how ShellBase dispatches commands, using two local-directory commands wired to a
 * FileTransfer proxy, and reads what the shell prints from a captured System.out. The proxy and
 * the test share the localDir field: setLocalDir writes it and getLocalDir reads it, so lcd and
 * lpwd work with no connection at all.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.commands.LcdFtpCommand;
import com.elrorio.ftcl.commands.LpwdFtpCommand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ShellBaseTest {

    @TempDir
    Path dir;

    /**
     * Holds what one test prints; captureOutput installs it, and restoreOutput puts the saved
     * stream back so later tests print normally.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream saved;
    private File localDir;

    @BeforeEach
    void captureOutput() {
        saved = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(saved);
    }

    private CommandShell shell() {
        localDir = dir.toFile();
        FileTransfer transfer = (FileTransfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{FileTransfer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setLocalDir"))
                        localDir = (File) args[0];
                    // Every other method called through the proxy does nothing and returns null.
                    return method.getName().equals("getLocalDir") ? localDir : null;
                });
        return new ShellBase() {
            {
                registerCommand(new LcdFtpCommand(transfer));
                registerCommand(new LpwdFtpCommand(transfer));
            }

            @Override
            public String getName() {
                return "test> ";
            }
        };
    }

    @Test
    void runsEachLineByItsFirstWordAndGoesOnAfterAFailure() throws Exception {
        Files.createDirectory(dir.resolve("sub dir"));
        CommandShell shell = shell();
        // The upper-case word still reaches lcd. Its failure on a missing directory is printed
        // without ending the run, so the next two lines still execute.
        shell.addCommand("LCD nowhere");
        shell.addCommand("lcd \"sub dir\"");
        shell.addCommand("lpwd");
        // Only two lines are expected: lcd into sub dir prints nothing on success, and lpwd prints
        // the new directory, which shows the quoted name was taken as one argument.
        String[] lines = out.toString().trim().split("\\R");
        assertTrue(lines[0].startsWith("no such directory"), lines[0]);
        assertEquals(dir.resolve("sub dir").toString(), lines[1]);
    }

    @Test
    void anUnknownCommandPrintsTheUsageOfAll() {
        CommandShell shell = shell();
        // help is not registered, so it takes the unknown-command path; the count of 2 shows it
        // was not added as a command either.
        shell.addCommand("help");
        String output = out.toString();
        assertTrue(output.contains("lcd <dir>") && output.contains("lpwd"), output);
        assertEquals(2, shell.getCommands().length);
    }
}
