package com.elrorio.inet.aftp;

import com.elrorio.ftcl.commands.FtclScriptReader;
import com.elrorio.ftcl.commands.FtclTransferParameters;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

@Timeout(60)
class AftpScriptTest {

    @Test
    void scriptWithProtocolAftpPutsListsAndGets(@TempDir Path root, @TempDir Path work) throws Exception {
        try (AftpFixture fixture = new AftpFixture(root, 3)) {
            Files.writeString(work.resolve("up.txt"), "script upload");
            Files.writeString(root.resolve("down.txt"), "script download");
            String script = "protocol aftp\n"
                    + "host 127.0.0.1\n"
                    + "port " + fixture.server.getPort() + "\n"
                    + "user " + AftpFixture.USER + "\n"
                    + "password " + AftpFixture.PASSWORD + "\n"
                    + "connect\n"
                    // the runner hands a relative name to the transfer as it is (ftcl notes), so the local file is named in full
                    + "put \"" + work.resolve("up.txt") + "\"\n"
                    + "ls\n"
                    + "get down.txt\n"
                    + "disconnect\n";
            FtclTransferParameters parameters = new FtclTransferParameters(null, null, null, null, null, null, null, null, null, null, null, null,
                                                                           null, null, null, null, null, null, null, null, null, null, null);
            parameters.setLocalDirectory(work.toFile());
            FtclScriptReader.createDefault().load(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), parameters, new OptionMap());
            assertEquals("script upload", Files.readString(root.resolve("up.txt")));
            assertEquals("script download", Files.readString(work.resolve("down.txt")));
        }
    }
}
