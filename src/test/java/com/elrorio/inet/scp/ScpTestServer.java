/*
 * Starts an Apache MINA sshd server on the loopback address with an scp command factory and a
 * virtual file system rooted in a fresh temporary directory, and accepts only the fixed
 * USER/PASSWORD pair. The constructor does all the setup and starts listening, so port(), spec()
 * and service() can be used as soon as it returns, and close() stops the server. service() chains
 * the other members: spec() gives the address from the bound port, connector() turns it into a
 * SessionConnector built from the default client configuration, and the resulting ScpFileService
 * is opened before it is returned. Tests read what was uploaded straight from root.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.Transport;
import com.elrorio.util.address.socket.DirectTransport;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The in-process SSH host with scp for the tests: 127.0.0.1, a free port, one password user, a temp directory, every
 * algorithm MINA supports so the client's offer is accepted.
 */
public final class ScpTestServer implements AutoCloseable {
    /**
     * Credentials the password authenticator accepts; connector() always logs in as USER, and
     * service() supplies PASSWORD.
     */
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    /**
     * Temporary directory that the server's virtual file system serves as its file system root, so
     * tests can compare remote files with files read from here.
     */
    public final Path root;
    /**
     * Exposed so that callers can compare it with the host key the client receives.
     */
    public final KeyPair hostKey;
    private final SshServer server;

    public ScpTestServer() throws IOException, NoSuchAlgorithmException {
        root = Files.createTempDirectory("scp-test");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit RSA pair is made on every construction, so each server instance presents
        // a different host key.
        generator.initialize(2048);
        hostKey = generator.generateKeyPair();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port; port() reads back the port actually
        // bound once start() has run.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // The true flag makes MINA skip factories the running JVM does not support, so every
        // usable Diffie-Hellman variant is offered; DH2KEX turns each DH factory into a server key
        // exchange factory.
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(true, BuiltinDHFactories.VALUES, ServerBuilder.DH2KEX));
        // Ciphers, MACs and signatures likewise include every built-in the JVM supports, so
        // whichever of them the client proposes can be negotiated.
        server.setCipherFactories(new ArrayList<>(NamedFactory.setUpBuiltinFactories(true, BuiltinCiphers.VALUES)));
        server.setMacFactories(new ArrayList<>(NamedFactory.setUpBuiltinFactories(true, BuiltinMacs.VALUES)));
        server.setSignatureFactories(new ArrayList<>(NamedFactory.setUpBuiltinFactories(true, BuiltinSignatures.VALUES)));
        // Only the exact pair matches; any other user or password is refused.
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setCommandFactory(new ScpCommandFactory.Builder().build());
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        // Binds the listening socket, so port() is only meaningful after this.
        server.start();
    }

    public int port() {
        return server.getPort();
    }

    public TransportSpec spec() {
        return new TransportSpec(new TransportAddress("127.0.0.1", port()), 10_000L);
    }

    /** The SessionConnector as Scp.initService builds it, over the given transport. */
    public static SessionConnector connector(Transport<ByteChannel> transport, String password) {
        // Identification, algorithm factories, window size and maximum packet size all come from
        // the default client configuration; only the transport, the credentials, the NULL verifier
        // and the logger are supplied here.
        SshConfiguration c = SshConfiguration.defaultClientConfiguration();
        return new SessionConnector(transport, c.identificationString, c.keyExchangeFactory, c.encryptionFactory,
                c.macFactory, c.compressionFactory, HostKeyVerificationService.NULL,
                PasswordClientAuthentication.defaultAuthentication(USER, password),
                c.initialWindowSize, c.maxPacketSize, Logger.getAnonymousLogger());
    }

    public ScpFileService service() throws Exception {
        // Logs in with the accepted PASSWORD through a direct transport to this server's spec().
        ScpFileService service = new ScpFileService(connector(new DirectTransport(spec(), null), PASSWORD), 8192, Logger.getAnonymousLogger());
        // Opened before it is returned, so callers receive a service that is ready to use.
        service.open(null);
        return service;
    }

    @Override
    public void close() throws IOException {
        // The true argument stops the server immediately rather than waiting for open sessions to
        // end.
        server.stop(true);
    }
}
