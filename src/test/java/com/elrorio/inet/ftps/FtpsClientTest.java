package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** FtpsClient and the TLS strategies behind the licence gate, against Apache FtpServer with TLS. */
@Timeout(60)
class FtpsClientTest {
    private static final Logger LOG = Logger.getLogger(FtpsClientTest.class.getName());

    @TempDir
    static Path work;
    private static FtpsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new FtpsTestServer(work);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private static SSLContext context(boolean withKeys, boolean withTrust) throws FtpException {
        ContextFactory factory = new ContextFactory();
        factory.setStoreType("PKCS12");
        if (withKeys) {
            factory.setKeys(server.clientKeys.getPath(), FtpsTestServer.STORE_PASSWORD);
        }
        if (withTrust) {
            factory.setCertificates(server.clientTrust.getPath(), FtpsTestServer.STORE_PASSWORD);
        }
        return factory.getContext();
    }

    private static FtpsClient open(Ftps$ConnectionStrategy strategy, int port, SSLContext context) throws FtpException {
        FtpsClient client = strategy.createClient(null, new ConnectionParameters("127.0.0.1", port, 10000L), context, null, LOG);
        strategy.authenticate(client, FtpsTestServer.USER, FtpsTestServer.PASSWORD, null);
        return client;
    }

    @Test
    void authTlsLogsInProtectsDataAndTransfers() throws Exception {
        FtpsClient client = open(new Ftps$AuthTlsStrategy(null), server.explicitPort, context(true, true));
        try {
            assertInstanceOf(SSLSocket.class, client.socket);
            assertEquals(200, client.getLastResponse().getCode()); // PROT P accepted
            roundTrip(client, "explicit.bin");
        } finally {
            client.quit();
            client.close();
        }
    }

    @Test
    void implicitTlsFromTheFirstByteTransfers() throws Exception {
        FtpsClient client = open(new Ftps$ImplicitSslStrategy(), server.implicitPort, context(false, true));
        try {
            assertInstanceOf(SSLSocket.class, client.socket);
            roundTrip(client, "implicit.bin");
        } finally {
            client.quit();
            client.close();
        }
    }

    /** STOR, LIST and RETR over protected (TLS) data connections. */
    private static void roundTrip(FtpsClient client, String name) throws Exception {
        byte[] data = new byte[200_000];
        new Random(7).nextBytes(data);
        client.representationType("I");
        client.passive(false);
        try (Socket socket = client.store(name)) {
            assertInstanceOf(SSLSocket.class, socket);
            socket.getOutputStream().write(data);
        }
        assertEquals(226, client.readResponse().getCode());
        assertArrayEquals(data, Files.readAllBytes(server.root.resolve(name)));

        client.passive(false);
        String listing;
        try (Socket socket = client.list("")) {
            assertInstanceOf(SSLSocket.class, socket);
            listing = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(226, client.readResponse().getCode());
        assertTrue(listing.contains(name), listing);

        client.passive(false);
        byte[] back;
        try (Socket socket = client.retrieve(name)) {
            back = socket.getInputStream().readAllBytes();
        }
        assertEquals(226, client.readResponse().getCode());
        assertArrayEquals(data, back);
    }

    @Test
    void handshakeNeedsTrustedServerAndClientKeys() throws Exception {
        // no trust store: the platform's trusted certificates do not include the test server's
        FtpException untrusted = assertThrows(FtpException.class,
                () -> open(new Ftps$AuthTlsStrategy(null), server.explicitPort, context(true, false)));
        assertInstanceOf(SSLHandshakeException.class, untrusted.getCause());
        assertThrows(FtpException.class,
                () -> open(new Ftps$ImplicitSslStrategy(), server.implicitPort, context(false, false)));
        // the explicit listener needs a client certificate: without the key store the handshake fails
        assertThrows(FtpException.class,
                () -> open(new Ftps$AuthTlsStrategy(null), server.explicitPort, context(false, true)));
    }
}
