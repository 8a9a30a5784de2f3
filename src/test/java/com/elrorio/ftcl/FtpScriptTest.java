/*
 * Runs a command script against the in-process FTP test server and checks the put and the get by
 * reading back file contents. The script text carries the server's free port and its credentials.
 * It is fed to FtclScriptReader as an in-memory stream, and relative names in it resolve against a
 * temporary local directory.
 */
package com.elrorio.ftcl;

import com.elrorio.ftcl.commands.FtclScriptReader;
import com.elrorio.ftcl.commands.FtclTransferParameters;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.inet.ftp.FtpTestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

@Timeout(60)
class FtpScriptTest {

    @Test
    void scriptWithProtocolFtpPutsListsAndGets(@TempDir Path work) throws Exception {
        try (FtpTestServer server = new FtpTestServer()) {
            Files.write(work.resolve("up.txt"), "script upload".getBytes(StandardCharsets.UTF_8));
            Files.write(server.root.resolve("down.txt"), "script download".getBytes(StandardCharsets.UTF_8));
            String script = "protocol ftp\n"
                    + "host 127.0.0.1\n"
                    + "port " + server.port() + "\n"
                    + "user " + FtpTestServer.USER + "\n"
                    + "password " + FtpTestServer.PASSWORD + "\n"
                    + "connect\n"
                    + "put up.txt\n"
                    + "ls\n"
                    + "get down.txt\n"
                    + "disconnect\n";
            // All 23 constructor arguments are null: host, port, user and password reach the
            // connection through the script lines instead, and only the local directory is set
            // here.
            FtclTransferParameters parameters = new FtclTransferParameters(null, null, null, null, null, null, null, null, null, null, null, null,
                                                                           null, null, null, null, null, null, null, null, null, null, null);
            parameters.setLocalDirectory(work.toFile());
            FtclScriptReader.createDefault().load(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), parameters, new OptionMap());
            // These checks run right after load returns, so they expect load to have run every
            // line through disconnect before returning; the ls output is not checked.
            assertEquals("script upload", Files.readString(server.root.resolve("up.txt")));
            assertEquals("script download", Files.readString(work.resolve("down.txt")));
        }
    }
}
