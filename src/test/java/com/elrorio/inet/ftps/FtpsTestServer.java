/*
 * Does all its work in the constructor, in a fixed order, so a constructed object is already
 * serving. The key stores come first, because both listeners' TLS settings name their files. Then
 * come the listeners on ports picked up front, then the user, and then the server is started.
 * Tests use root, the client-side stores and the two ports to build clients, and close stops the
 * server. Every store uses STORE_PASSWORD as both store and key password.
 */
package com.elrorio.inet.ftps;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The in-process FTPS host: Apache FtpServer on 127.0.0.1 with an explicit-TLS listener that needs a
 * client certificate and an implicit-TLS listener, both on free ports. The key stores are made here:
 * server and client key pairs (keytool, PKCS12) and a trust store for each side holding the other's
 * certificate.
 */
final class FtpsTestServer implements AutoCloseable {
    static final String USER = "tester";
    static final String PASSWORD = "secret";
    static final String STORE_PASSWORD = "storepass";

    final Path root;
    final File clientKeys;
    final File clientTrust;
    final int explicitPort;
    final int implicitPort;
    private final FtpServer server;

    FtpsTestServer(Path work) throws Exception {
        root = Files.createDirectories(work.resolve("home"));
        File serverKeys = keyPair(work, "server");
        clientKeys = keyPair(work, "client");
        // The client trusts the server's certificate and the server trusts the client's, which
        // lets the NEED listener below accept the client's own key pair.
        clientTrust = trustStore(work, "client-trust", serverKeys);
        File serverTrust = trustStore(work, "server-trust", clientKeys);

        FtpServerFactory factory = new FtpServerFactory();
        // freePort closes its probe socket before returning, and the listener is given that port
        // number to bind when the server starts.
        explicitPort = freePort();
        // Listener "default" is the explicit one: clients connect in plain text and then upgrade
        // to TLS, and NEED refuses a client whose certificate the server trust store doesn't
        // accept.
        factory.addListener("default", listener(explicitPort, false, ssl(serverKeys, serverTrust, "NEED")));
        implicitPort = freePort();
        // The implicit listener speaks TLS from the first byte and, with NONE, asks for no client
        // certificate.
        factory.addListener("implicit", listener(implicitPort, true, ssl(serverKeys, serverTrust, "NONE")));
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // createFile throws if users.properties already exists, so work must be a fresh directory
        // for each server.
        users.setFile(Files.createFile(work.resolve("users.properties")).toFile());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.toString());
        // WritePermission grants the user write access under the home directory.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        userManager.save(user);
        factory.setUserManager(userManager);
        server = factory.createServer();
        server.start();
    }

    private static org.apache.ftpserver.listener.Listener listener(int port, boolean implicit, SslConfiguration ssl) {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl);
        listener.setImplicitSsl(implicit);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setSslConfiguration(ssl);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        return listener.createListener();
    }

    private static SslConfiguration ssl(File keys, File trust, String clientAuth) {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keys);
        ssl.setKeystorePassword(STORE_PASSWORD);
        ssl.setKeystoreType("PKCS12");
        ssl.setTruststoreFile(trust);
        ssl.setTruststorePassword(STORE_PASSWORD);
        ssl.setTruststoreType("PKCS12");
        // The value is passed through as given; the constructor uses NEED and NONE.
        ssl.setClientAuthentication(clientAuth);
        return ssl.createSslConfiguration();
    }

    private static File keyPair(Path work, String name) throws Exception {
        File store = work.resolve(name + ".p12").toFile();
        // One RSA 2048 key under alias name, with subject CN=name and a validity of 2 days; the
        // key password equals the store password, so one password opens both.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        // A false waitFor short-circuits the check, so exitValue is only asked of a finished
        // process, where it can't throw; either failure reports keytool's combined output.
        if (!keytool.waitFor(50, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
            throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes()));
        }
        return store;
    }

    private static File trustStore(Path work, String name, File keyPair) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyPair)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty store, which a KeyStore needs before entries can
        // be set.
        trust.load(null, null);
        // The keyPair store holds the single entry keytool made, so the first alias is the key
        // pair; only its certificate, not the private key, is copied.
        String alias = keys.aliases().nextElement();
        trust.setCertificateEntry(alias, keys.getCertificate(alias));
        File file = work.resolve(name + ".p12").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        return file;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
