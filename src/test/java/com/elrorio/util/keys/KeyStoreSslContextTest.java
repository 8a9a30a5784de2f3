/*
 * Generates a PKCS12 store with the JDK's keytool, loads it with KeyStoreUtils, and builds a
 * server and a client SSLContext from its one key entry. A background thread accepts a loopback
 * connection, wraps it as a server-side SSLSocket, and answers each byte with that byte plus one.
 * The client connects through DirectTransport, attaches TLS with SslConnectionProtector, sends 41
 * and expects 42. The test finally checks that the server presented the stored certificate.
 */
package com.elrorio.util.keys;

import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.socket.DirectTransport;
import com.elrorio.util.address.socket.SocketOptions;
import com.elrorio.util.net.connection.SslConnectionProtector;
import com.elrorio.util.net.connection.SslProtectorMode;
import com.elrorio.util.ssl.SslContextFactory;
import com.elrorio.util.ssl.SslSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class KeyStoreSslContextTest {

    @Test
    @Timeout(60)
    void pkcs12StoreLoadedAndSslContextsShakeHands(@TempDir Path dir) throws Exception {
        File store = dir.resolve("test.p12").toFile();
        // Runs keytool from the running JDK's home to create one RSA 2048-bit entry with alias
        // "srv", CN=localhost and a two-day validity, using the same password for the store and
        // the key.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // waitFor returns false if keytool has not exited within 50 seconds, and the exit code
        // must then be 0.
        assertTrue(keytool.waitFor(50, TimeUnit.SECONDS));
        assertEquals(0, keytool.exitValue());

        KeyStore ks = KeyStoreUtils.loadFromFile(store, "secret", "PKCS12", null);
        // The store must hold exactly one key alias, "srv".
        assertArrayEquals(new String[]{"srv"}, KeyStoreUtils.getKeyAliases(ks));
        SslSettings settings = SslSettings.getCurrent();
        SSLContext server = SslContextFactory.createContextFromStore("TLS", ks, "secret", settings, false);
        // the client context keeps the key in a key store from KeyStoreFactory and trusts all
        SSLContext client = SslContextFactory.createContext("TLS", (PrivateKey) ks.getKey("srv", "secret".toCharArray()),
                ks.getCertificateChain("srv"), null, settings);

        // Listens on the loopback address with a backlog of 1 on an ephemeral port.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Certificate[]> serverSide = CompletableFuture.supplyAsync(() -> {
                try (Socket plain = listener.accept();
                     SSLSocket tls = (SSLSocket) server.getSocketFactory().createSocket(plain, null, true)) {
                    // Server mode makes this side answer the handshake, which runs on the first
                    // read.
                    tls.setUseClientMode(false);
                    // Echoes the byte it receives plus one, so 41 comes back as 42.
                    tls.getOutputStream().write(tls.getInputStream().read() + 1);
                    tls.getOutputStream().flush();
                    // The local certificates are the chain this server sent during the handshake.
                    return tls.getSession().getLocalCertificates();
                } catch (Exception e) {
                    // The supplier cannot throw checked exceptions, so failures are wrapped; the
                    // wrapped failure completes the future exceptionally, and the later get
                    // rethrows it.
                    throw new IllegalStateException(e);
                }
            });
            TransportSpec spec = new TransportSpec(new TransportAddress("127.0.0.1", listener.getLocalPort()), 10000L);
            ByteChannel channel = new DirectTransport(spec,
                    new SocketOptions(true, null, null, null, true, null, null, null)).connect();
            try {
                // Attaches the client TLS context to the connected channel, so the following
                // writes and reads go through TLS.
                new SslConnectionProtector(client, null, null, SslProtectorMode.DEFAULT, true, true, null).attach(channel);
                channel.write((byte) 41);
                channel.flush();
                assertEquals(42, channel.read());
            } finally {
                // Closing in finally also ends the connection for the server thread if an
                // assertion fails.
                channel.close();
            }
            // Waits up to 30 seconds for the server side, then checks that the first certificate
            // it sent is the one stored under "srv".
            assertEquals(ks.getCertificate("srv"), serverSide.get(30, TimeUnit.SECONDS)[0]);
        }
    }
}
