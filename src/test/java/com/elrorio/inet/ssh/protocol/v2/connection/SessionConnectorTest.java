/*
 * Runs SessionConnector against one Apache MINA sshd server that all tests share; it is started
 * once before them and stopped after them. The server accepts the fixed password, a
 * keyboard-interactive exchange handled by MINA's default authenticator, and only the generated
 * user key for public-key login, and it records every key offered. Exec requests run EchoCommand.
 * Each test builds a fresh connector through the connector helper with a chosen
 * ClientAuthentication and HostKeyVerificationService, connects, and checks the outcome: a
 * command's output and exit status, the exception cause of a refused login, or host key
 * bookkeeping in SshHostKeys.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.KeyboardInteractiveRegexClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.util.KeyFingerprintFormat;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.socket.DirectTransport;
import com.elrorio.util.address.socket.SocketOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * SessionConnector against an in-process MINA sshd: password, public-key and keyboard-interactive login, an exec
 * request on a session channel, host keys.
 */
@Timeout(60)
class SessionConnectorTest {

    /**
     * The server's password check accepts only these, and both the password and the
     * keyboard-interactive logins rely on them.
     */
    private static final String USER = "alice";
    private static final String PASSWORD = "secret";

    private static SshServer sshd;
    private static KeyPair hostKey;
    private static KeyPair userKey;
    /**
     * The public-key authenticator adds to this on each call from server threads, hence the
     * synchronized list; it outlives single tests because the server is shared.
     */
    private static final List<PublicKey> offeredUserKeys = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void startServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Host and user keys are two separate pairs, so userKey can also serve as a key the server
        // never presents.
        hostKey = generator.generateKeyPair();
        userKey = generator.generateKeyPair();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Host key signatures are limited to RSA and DSA.
        List<BuiltinSignatures> signatures = new ArrayList<>(List.of(BuiltinSignatures.rsa, BuiltinSignatures.dsa));
        sshd.setSignatureFactories(new ArrayList<>(signatures));
        sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        sshd.setKeyboardInteractiveAuthenticator(new DefaultKeyboardInteractiveAuthenticator());
        sshd.setPublickeyAuthenticator((user, key, session) -> {
            offeredUserKeys.add(key);
            // Accepts only a key equal to userKey; any other key is refused but still recorded.
            return KeyUtils.compareKeys(key, userKey.getPublic());
        });
        // Every exec request gets an EchoCommand for its command line.
        sshd.setCommandFactory((channel, command) -> new EchoCommand(command));
        sshd.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        sshd.stop(true);
    }

    @Test
    void passwordLoginRunsCommandOnSessionChannel() throws Exception {
        SessionConnection connection = connector(password(PASSWORD), HostKeyVerificationService.NULL).connect();
        try {
            SessionChannelConnection channel = connection.openSession();
            channel.exec("hello world", true);
            // readAll loops until the channel reports end of stream, so it returns only once the
            // command's whole output has arrived.
            assertEquals("ran: hello world", readAll(channel));
            channel.close();
            // EchoCommand exits with 3, and the status is read after close().
            assertEquals(Integer.valueOf(3), channel.exitStatus());

            SessionChannelConnection refused = connection.openSession();
            // The server has no subsystems configured, so the request is refused and surfaces as
            // ChannelException.
            assertThrows(ChannelException.class, () -> refused.subsystem("no-such-subsystem", true));
            refused.close();
        } finally {
            connection.close();
        }
        assertTrue(connection.closed());
    }

    @Test
    void wrongPasswordIsInvalidCredentials() {
        IOException e = assertThrows(IOException.class,
            () -> connector(password("wrong"), HostKeyVerificationService.NULL).connect());
        // The refusal reaches the caller wrapped in an IOException, and the cause marks it as bad
        // credentials rather than a transport failure.
        assertInstanceOf(ClientAuthentication.InvalidCredentialsException.class, e.getCause());
    }

    @Test
    void componentAuthenticationGoesOnAfterRefusal() throws Exception {
        // The first password is refused and the component authentication moves on to the second,
        // which succeeds; connect() returning without an exception is the check.
        ClientAuthentication auth = new ComponentClientAuthentication(password("wrong"), password(PASSWORD));
        connector(auth, HostKeyVerificationService.NULL).connect().close();
    }

    /**
     * The server accepts the key in the probe (PK_OK) and sees the signed request, but refuses the signature:
     * SignatureService signs over the emptied method word instead of "publickey".
     */
    @Test
    void publicKeyLoginGetsPkOkButSignatureIsRefused() {
        // The server is shared, so keys recorded by earlier tests are dropped before counting.
        offeredUserKeys.clear();
        IOException e = assertThrows(IOException.class, () -> connector(
            PublicKeyClientAuthentication.defaultAuthentication(USER, userKey), HostKeyVerificationService.NULL).connect());
        assertInstanceOf(ClientAuthentication.InvalidCredentialsException.class, e.getCause());
        // The authenticator runs once for the probe and once for the signed request, which gives
        // two entries; the second one belongs to the signed attempt.
        assertEquals(2, offeredUserKeys.size());
        assertTrue(KeyUtils.compareKeys(userKey.getPublic(), offeredUserKeys.get(1)));
    }

    /**
     * With a prompt pattern that matches the server's prompt the login succeeds; Scp's pattern is an emptied
     * literal, which matches no prompt, so there the method fails.
     */
    @Test
    void keyboardInteractiveLogin() throws Exception {
        // The case-insensitive pattern matches any prompt that begins with "password", and that is
        // how the answer is picked for the server's prompt.
        connector(KeyboardInteractiveRegexClientAuthentication.defaultAuthentication(USER,
            new KeyboardInteractiveRegexClientAuthentication.Entry("(?i)password.*", PASSWORD)),
            HostKeyVerificationService.NULL).connect().close();

        IOException e = assertThrows(IOException.class, () -> connector(
            KeyboardInteractiveRegexClientAuthentication.defaultAuthentication(USER,
                new KeyboardInteractiveRegexClientAuthentication.Entry("", PASSWORD)),
            HostKeyVerificationService.NULL).connect());
        // This failure must not be reported as bad credentials, which sets it apart from the
        // wrong-password case.
        assertFalse(e.getCause() instanceof ClientAuthentication.InvalidCredentialsException);
    }

    @Test
    void hostKeysStoreFindRemoveAndVerifierRefusesOtherKey() throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        SshHostKeys hostKeys = new SshHostKeys();
        SessionConnection connection = connector(password(PASSWORD), HostKeyVerificationService.NULL).connect();
        // Stores the key actually received during the handshake; the assertions then compare it
        // with the server's own key.
        hostKeys.put(host, connection.hostKey());
        connection.close();

        assertTrue(hostKeys.contains(host, hostKey.getPublic()));
        // KeyFingerprintFormat.format gives the same text as MINA's MD5 fingerprint without the
        // "MD5:" prefix.
        assertEquals(KeyUtils.getFingerPrint(BuiltinDigests.md5, hostKey.getPublic()),
            "MD5:" + KeyFingerprintFormat.format(hostKey.getPublic()));
        // After a single put the host has exactly one fingerprint.
        assertEquals(List.of(KeyFingerprintFormat.format(hostKey.getPublic())), hostKeys.fingerprintsOf(host));
        hostKeys.remove(host, hostKey.getPublic());
        assertFalse(hostKeys.contains(host, hostKey.getPublic()));

        // Only userKey is stored for this host, and the server never presents it, so the verifier
        // below finds no match for the real host key.
        hostKeys.put(host, userKey.getPublic());
        // Throwing from the verifier rejects the key, and connect() then fails with an
        // IOException.
        HostKeyVerificationService verifier = (address, key) -> {
            if (!hostKeys.contains(address, key)) {
                throw new Exception("host key not known");
            }
        };
        assertThrows(IOException.class, () -> connector(password(PASSWORD), verifier).connect());
    }

    private static ClientAuthentication password(String password) {
        return PasswordClientAuthentication.defaultAuthentication(USER, password);
    }

    private static SessionConnector connector(ClientAuthentication authentication, HostKeyVerificationService verifier) {
        SshConfiguration configuration = SshConfiguration.defaultClientConfiguration();
        // A new transport on each call, so every connector opens its own TCP connection to the
        // shared server.
        DirectTransport transport = new DirectTransport(
            new TransportSpec(new TransportAddress("127.0.0.1", sshd.getPort()), 10000),
            new SocketOptions(true, null, null, null, null, null, null, ProxyConfig.ofMillis(10000)));
        // Apart from transport, verifier, authentication and logger, every argument comes from the
        // default client configuration.
        return new SessionConnector(transport, configuration.identificationString, configuration.keyExchangeFactory,
            configuration.encryptionFactory, configuration.macFactory, configuration.compressionFactory, verifier,
            authentication, configuration.initialWindowSize, configuration.maxPacketSize,
            Logger.getLogger(SessionConnectorTest.class.getName()));
    }

    private static String readAll(SessionChannelConnection channel) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream; each chunk of up to 1024 bytes is appended as it
        // arrives.
        for (int n; (n = channel.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decoded as UTF-8, the same charset EchoCommand uses to encode its output.
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Writes "ran: " and the command line, then exits with status 3. */
    private static class EchoCommand implements Command {

        private final String command;
        /**
         * The server sets out and exitCallback before start(), which writes through the one and
         * reports through the other.
         */
        private OutputStream out;
        private ExitCallback exitCallback;

        EchoCommand(String command) {
            this.command = command;
        }

        /**
         * The input and error streams are ignored because the command writes only to its output.
         */
        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exitCallback = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            out.write(("ran: " + command).getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The exec test expects exactly this status from exitStatus().
            exitCallback.onExit(3);
        }

        /**
         * Nothing to release, since start() does all of its work synchronously.
         */
        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
