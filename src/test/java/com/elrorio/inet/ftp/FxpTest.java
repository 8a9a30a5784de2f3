package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Server-to-server copy (FXP) between two FtpServers. */
@Timeout(60)
class FxpTest {

    @Test
    void fxpBetweenTwoServers() throws Exception {
        try (FtpTestServer from = new FtpTestServer(); FtpTestServer to = new FtpTestServer()) {
            Files.write(from.root.resolve("data.txt"), "server to server".getBytes(StandardCharsets.UTF_8));
            Ftp source = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD);
            source.setPort(from.port());
            Ftp target = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD);
            target.setPort(to.port());
            try {
                // Fxp's own PASV/PORT/RETR/STOR words are emptied literals: it connects both, then its first command fails
                Fxp fxp = new Fxp();
                List<String> started = new ArrayList<String>();
                fxp.addFxpListener(new FxpListener() {
                    public void fxpStart(FxpStartEvent event) { started.add(event.getFile()); }
                    public void fxpEnd(FxpEndEvent event) { }
                    public void fxpFailed(FxpFailedEvent event) { }
                });
                assertThrows(FtpException.class, () -> fxp.transfer(source, target, "data.txt"));
                assertEquals(List.of("data.txt"), started);
                assertFalse(Files.exists(to.root.resolve("data.txt")));

                // the same steps with the words given: the data goes straight from one server to the other
                String pasv = source.issueCommand("PASV");
                String address = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')'));
                target.issueCommand("PORT " + address);
                assertTrue(target.issueCommand("STOR data.txt").startsWith("150"));
                assertTrue(source.issueCommand("RETR data.txt").startsWith("150"));
                assertTrue(source.readResponse().startsWith("226"));
                assertTrue(target.readResponse().startsWith("226"));
                assertEquals("server to server", new String(Files.readAllBytes(to.root.resolve("data.txt")), StandardCharsets.UTF_8));
            } finally {
                source.disconnect();
                target.disconnect();
            }
        }
    }
}
