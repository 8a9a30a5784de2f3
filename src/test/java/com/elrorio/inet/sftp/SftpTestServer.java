/*
 * Runs an Apache MINA SSHD server in process for the sftp tests, set up entirely in the
 * constructor: one password user, the sftp subsystem, and a file system rooted at a new temp
 * directory. Tests use root to place and read files, and the public sftp factory to attach event
 * listeners before connecting. port reports the port bound at start, and close stops the server at
 * once.
 */
package com.elrorio.inet.sftp;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The in-process SSH host with the sftp subsystem for the tests: 127.0.0.1, a free port, one user, a temp directory,
 * every algorithm MINA supports so the client's offer is accepted.
 */
public final class SftpTestServer implements AutoCloseable {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    public final Path root;
    public final SftpSubsystemFactory sftp = new SftpSubsystemFactory();
    private final SshServer server;

    public SftpTestServer() throws IOException, NoSuchAlgorithmException {
        // Each instance gets its own temp directory, which close leaves in place.
        root = Files.createTempDirectory("sftp-test");
        // A fresh 2048-bit RSA host key is generated in memory for each instance, so no key file
        // is needed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port, and port() reads the one actually bound.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        // The true flag drops algorithms the running JVM cannot support, so the lists hold only
        // usable factories.
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(true, BuiltinDHFactories.VALUES, ServerBuilder.DH2KEX));
        server.setCipherFactories(new ArrayList<>(NamedFactory.setUpBuiltinFactories(true, BuiltinCiphers.VALUES)));
        server.setMacFactories(new ArrayList<>(NamedFactory.setUpBuiltinFactories(true, BuiltinMacs.VALUES)));
        server.setSignatureFactories(new ArrayList<>(NamedFactory.setUpBuiltinFactories(true, BuiltinSignatures.VALUES)));
        // Only the exact USER and PASSWORD pair is accepted.
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setSubsystemFactories(Collections.singletonList(sftp));
        // Clients see root as the top of the file system, so remote paths resolve inside the temp
        // directory.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        // stop(true) stops at once without waiting for open sessions to close, which is how
        // SftpConnectionLossTest drops a live connection.
        server.stop(true);
    }
}
