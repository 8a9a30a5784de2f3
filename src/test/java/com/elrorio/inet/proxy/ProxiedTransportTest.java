/*
 * Connects the SCP file service to the shared SSH test server through ProxiedTransport and checks
 * that an upload arrives, once for each proxy setup. The SOCKS 5 tests start danted on a free port
 * with a config written into the temp directory, and they are skipped when it is not installed.
 * The test with user and password also needs root, because it adds and removes a system account.
 * The HTTP test runs relay on a daemon thread and records every request header line for the test
 * to inspect. Refusals are expected as an IOException whose cause is ProxyException.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.auth.ProxyException;
import com.elrorio.inet.scp.ScpFileService;
import com.elrorio.inet.scp.ScpTestServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * ProxiedTransport to the SSH test host through Debian's dante-server (SOCKS 5, started here with a config written
 * here) and through a small HTTP CONNECT relay of the test's own.
 */
@Timeout(60)
class ProxiedTransportTest {

    private static final Path DANTED = Path.of("/usr/sbin/danted");
    private static final String PROXY_USER = "elscptest";
    private static final String PROXY_PASSWORD = "pw-9f3k";

    /**
     * One SSH server serves every test, started in start and closed in stop; each upload uses its
     * own file name so the tests don't collide.
     */
    private static ScpTestServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        server = new ScpTestServer();
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void socks5WithoutAuthenticationReachesTheSshServer() throws Exception {
        assumeTrue(Files.isExecutable(DANTED), "danted (dante-server) is not installed");
        Dante dante = startDante("none");
        try {
            ProxySettings settings = new ProxySettings("127.0.0.1", dante.port, null, null);
            // uploadThrough opens and closes the session itself, so danted is stopped only after
            // the upload has been checked.
            uploadThrough(new ProxiedTransport(settings, ProxyTypes.fromName("SOCKS5"), server.spec(), null), "socks.bin");
        } finally {
            stop(dante);
        }
    }

    @Test
    void socks5WithUserAndPasswordReachesTheSshServer() throws Exception {
        assumeTrue(Files.isExecutable(DANTED), "danted (dante-server) is not installed");
        assumeTrue("root".equals(System.getProperty("user.name")), "the proxy user is a system user: needs root");
        // useradd runs only when id finds no such user, so an existing account is reused.
        run("sh", "-c", "id " + PROXY_USER + " >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin " + PROXY_USER);
        Dante dante = null;
        try {
            run("sh", "-c", "echo '" + PROXY_USER + ":" + PROXY_PASSWORD + "' | chpasswd");
            dante = startDante("username");
            ProxySettings settings = new ProxySettings("127.0.0.1", dante.port, PROXY_USER, PROXY_PASSWORD);
            uploadThrough(new ProxiedTransport(settings, ProxyTypes.fromName("SOCKS5"), server.spec(), null), "socks-auth.bin");

            ProxySettings wrong = new ProxySettings("127.0.0.1", dante.port, PROXY_USER, "wrong");
            // With the wrong password the proxy refuses, and the failure surfaces from connect as
            // an IOException wrapping ProxyException.
            IOException e = assertThrows(IOException.class,
                    () -> new ProxiedTransport(wrong, ProxyTypes.fromName("SOCKS5"), server.spec(), null).connect());
            assertInstanceOf(ProxyException.class, e.getCause());
        } finally {
            if (dante != null) {
                stop(dante);
            }
            // The account is removed even when the test fails, after danted has been stopped.
            run("userdel", PROXY_USER);
        }
    }

    @Test
    void httpConnectReachesTheSshServerAndARefusalFails() throws Exception {
        List<String> requests = new ArrayList<>();
        // Closing this socket at the end of the block makes accept throw, which ends the relay
        // thread.
        try (ServerSocket proxy = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread relay = new Thread(() -> relay(proxy, requests));
            relay.setDaemon(true);
            relay.start();
            // Credentials u and p make the client send a Basic header, which relay requires before
            // it tunnels.
            ProxySettings settings = new ProxySettings("127.0.0.1", proxy.getLocalPort(), "u", "p");
            uploadThrough(new ProxiedTransport(settings, ProxyTypes.fromName("HTTP"), server.spec(), null), "http.bin");
            String target = "127.0.0.1:" + server.port();
            assertEquals("CONNECT " + target + " HTTP/1.1", requests.get(0));
            assertTrue(requests.contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("u:p".getBytes())));

            // Without credentials no Proxy-Authorization line is sent, so relay answers 407, and
            // that status opens the cause's message.
            ProxySettings anonymous = new ProxySettings("127.0.0.1", proxy.getLocalPort(), null, null);
            IOException e = assertThrows(IOException.class,
                    () -> new ProxiedTransport(anonymous, ProxyTypes.fromName("HTTP"), server.spec(), null).connect());
            assertInstanceOf(ProxyException.class, e.getCause());
            assertTrue(e.getCause().getMessage().startsWith("407"));
        }
    }

    private static void uploadThrough(ProxiedTransport transport, String name) throws Exception {
        ScpFileService scp = new ScpFileService(ScpTestServer.connector(transport, ScpTestServer.PASSWORD), 4096, Logger.getAnonymousLogger());
        scp.open(null);
        try {
            // The host key seen through the proxy must be the server's own, which shows the tunnel
            // reached the real SSH server.
            assertEquals(server.hostKey.getPublic(), scp.sessionConnection().hostKey());
            byte[] data = name.getBytes();
            // The file name is also its content; it is written into the remote root and read back
            // from the server's folder on disk.
            scp.writeFile(new ByteArrayInputStream(data), ".", name, data.length, null, null, new NoListener());
            assertArrayEquals(data, Files.readAllBytes(server.root.resolve(name)));
        } finally {
            scp.close();
        }
    }

    private record Dante(Process process, int port) {
    }

    private Dante startDante(String method) throws Exception {
        int port;
        // The probe socket is closed before danted starts, which leaves the port free for its
        // internal address.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path config = dir.resolve("danted.conf");
        Files.writeString(config, String.join("\n",
                "logoutput: " + dir.resolve("danted.log"),
                "internal: 127.0.0.1 port = " + port,
                "external: 127.0.0.1",
                "socksmethod: " + method,
                "clientmethod: none",
                method.equals("none") ? "" : "user.privileged: root\nuser.unprivileged: nobody",
                "client pass { from: 127.0.0.0/8 to: 0.0.0.0/0 }",
                "socks pass { from: 127.0.0.0/8 to: 0.0.0.0/0 }", ""));
        Process dante = new ProcessBuilder(DANTED.toString(), "-f", config.toString(), "-N", "1", "-p", dir.resolve("danted.pid").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("danted.out").toFile()).start();
        // Polls up to 100 times, 50 ms apart (about 5 seconds in all), until a TCP connection
        // succeeds; each probe is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return new Dante(dante, port);
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // On time-out the daemon is stopped, and its captured output goes into the exception.
        stop(new Dante(dante, port));
        throw new IOException("danted did not start: " + Files.readString(dir.resolve("danted.out")));
    }

    private static void stop(Dante dante) throws InterruptedException {
        // Descendants are gathered while the parent still runs, so they can still be reached and
        // destroyed after it exits.
        List<ProcessHandle> children = new ArrayList<>();
        dante.process.descendants().forEach(children::add);
        dante.process.destroy();
        dante.process.waitFor();
        children.forEach(ProcessHandle::destroy);
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to the end before waitFor; when the exit code is not 0, the assertion
        // message carries the command and its output.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), String.join(" ", command) + ": " + out);
    }

    /** A minimal HTTP CONNECT proxy: Basic credentials required, then bytes relayed both ways. */
    private static void relay(ServerSocket proxy, List<String> requests) {
        try {
            for (;;) {
                // Connections are accepted one at a time, but each tunnel runs on two threads of
                // its own, so the loop goes straight back to accept.
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                List<String> lines = new ArrayList<>();
                // Header lines are read up to the blank line that ends the request; a client
                // closing mid-header makes readLine throw, which ends relay through the catch
                // below.
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    lines.add(line);
                }
                requests.addAll(lines);
                OutputStream out = client.getOutputStream();
                // Only the presence of a Basic header is checked; its credentials are not
                // compared.
                if (lines.stream().noneMatch(l -> l.startsWith("Proxy-Authorization: Basic "))) {
                    out.write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic\r\n\r\n".getBytes());
                    client.close();
                    continue;
                }
                String[] target = lines.get(0).split(" ")[1].split(":");
                Socket upstream = new Socket(target[0], Integer.parseInt(target[1]));
                // The 200 reply is sent only after the upstream socket is open, so a failed
                // connect ends relay without answering.
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                for (Runnable r : new Runnable[]{() -> copy(upstream, client), () -> copy(client, upstream)}) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    t.start();
                }
            }
        } catch (IOException closed) {
            // the test is over
        }
    }

    /**
     * Copies one direction until end of stream, then closes both sockets, which also ends the copy
     * running the other way.
     */
    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                to.close();
                from.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads one byte at a time so nothing past the header is buffered; the SSH bytes that
        // follow stay in the stream for copy.
        for (int c; (c = in.read()) != '\n'; ) {
            // End of stream before a line feed is an error; carriage returns are dropped, so CRLF
            // and LF lines read the same.
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Ignores every transfer callback; uploadThrough must pass a listener but checks only the file
     * on the server.
     */
    private static final class NoListener implements com.elrorio.inet.sftp.FileService.TransferListener {
        @Override
        public void onTransferStarted(String fileName, long fileSize) {
        }

        @Override
        public void onTransferProgress(long currentProgress) {
        }

        @Override
        public void onTransferCompleted(long totalBytes) {
        }
    }
}
