/*
 * Tests ConnectionParameters.createSocket against listeners on 127.0.0.1. One test checks a direct
 * connection and then that a refused connection raises IOException. The other runs a one-shot fake
 * HTTP proxy on a background thread; the proxy captures the request head, answers with a 200
 * status and one payload byte, and the test checks the CONNECT target and the Basic credentials it
 * received.
 */
package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The 20-second limit applies to each test in the class, so a blocked accept or read fails the
 * test instead of hanging.
 */
@Timeout(20)
class ConnectionParametersTest {

    /**
     * Port 0 picks a free ephemeral port, and the backlog is 5.
     */
    private static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    void socketConnectsDirectlyAndRefusalIsReported() throws Exception {
        int closedPort;
        try (ServerSocket server = listen()) {
            ConnectionParameters params = new ConnectionParameters("127.0.0.1", server.getLocalPort(), 5000L);
            try (Socket socket = params.createSocket(); Socket accepted = server.accept()) {
                assertEquals(server.getLocalPort(), socket.getPort());
                // The accepted socket's remote port equals the client's local port, which shows
                // that both ends belong to the same connection.
                assertEquals(socket.getLocalPort(), accepted.getPort());
            }
            // The port is kept so that, after try-with-resources closes the listener, a new
            // connection to it is refused.
            closedPort = server.getLocalPort();
        }
        assertThrows(IOException.class, () -> new ConnectionParameters("127.0.0.1", closedPort, 5000L).createSocket());
    }

    @Test
    void socketConnectsThroughAnHttpProxyWithCredentials() throws Exception {
        try (ServerSocket proxy = listen()) {
            // The fake proxy reads header lines up to the first blank line, then replies with a
            // 200 status and a single '!' byte. It returns the captured head, or the exception
            // text if I/O fails.
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                try (Socket s = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    StringBuilder head = new StringBuilder();
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        head.append(line).append('\n');
                    }
                    s.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    s.getOutputStream().write('!');
                    s.getOutputStream().flush();
                    return head.toString();
                } catch (IOException e) {
                    return e.toString();
                }
            });
            // Nothing listens on target port 2121; the target appears only in the CONNECT line
            // that the proxy captures.
            ConnectionParameters params = new ConnectionParameters("127.0.0.1", 2121, 5000L,
                    "127.0.0.1", proxy.getLocalPort(), "user", "secret", "HTTP");
            try (Socket socket = params.createSocket()) {
                // Reading '!' first shows that createSocket consumed the proxy's reply through its
                // blank line before returning the socket.
                assertEquals('!', socket.getInputStream().read());
            }
            String head = request.get();
            assertTrue(head.startsWith("CONNECT 127.0.0.1:2121 "), head);
            // The expected value is Basic credentials built from "user" and "secret" as passed
            // above.
            assertTrue(head.contains("Proxy-Authorization: Basic dXNlcjpzZWNyZXQ="), head);
        }
    }
}
