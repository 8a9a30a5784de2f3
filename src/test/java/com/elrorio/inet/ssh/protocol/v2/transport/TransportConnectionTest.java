/*
 * Drives TransportConnection through key exchange against two Apache MINA sshd servers started
 * once for the class, one with an RSA host key and one with a DSA host key. Each server is limited
 * to a fixed list of key exchanges, ciphers, MACs and compressions. connect opens a socket and
 * exchanges identification lines by hand. It then switches the channel to the session's packet
 * codec and returns a TransportConnection whose factories each offer a single algorithm, so
 * negotiation either picks that one or fails. serviceRequestAfterKeyExchange exchanges keys,
 * checks the negotiated algorithms and host key, and sends a userauth service request to show that
 * traffic under the new keys works.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshIdentificationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compressions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.messages.ServiceType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.DiffieHellmanKeyExchanges;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.channel.BufferedMessageChannel;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.socket.DirectTransport;
import com.elrorio.util.address.socket.SocketByteChannel;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each test runs in a separate thread, so a read that blocks is given up after 60 seconds instead
 * of hanging the run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TransportConnectionTest {

    private static SshServer rsaServer;
    private static SshServer dsaServer;
    private static KeyPair rsaKey;
    private static KeyPair dsaKey;

    @BeforeAll
    static void startServers() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        rsaKey = rsa.generateKeyPair();
        KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
        // The 1024-bit DSA key signs with ssh-dss, which the server also offers.
        dsa.initialize(1024);
        dsaKey = dsa.generateKeyPair();
        rsaServer = startServer(rsaKey);
        dsaServer = startServer(dsaKey);
    }

    private static SshServer startServer(KeyPair hostKey) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Only group14 SHA-1 and group exchange SHA-256 are offered, so a client that asks only
        // for group1 finds no common method.
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Arrays.asList(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhgex256), ServerBuilder.DH2KEX));
        // These lists cover what the client tests offer: seven ciphers, three MACs, and none or
        // zlib compression.
        server.setSignatureFactoriesNames("ssh-rsa", "ssh-dss");
        server.setCipherFactoriesNames("aes128-ctr", "aes192-ctr", "aes256-ctr", "aes128-cbc", "aes192-cbc",
                "aes256-cbc", "3des-cbc");
        server.setMacFactoriesNames("hmac-sha2-256", "hmac-sha2-512", "hmac-sha1");
        server.setCompressionFactoriesNames("none", "zlib");
        // Every password is refused; the tests stop at the service request and never authenticate.
        server.setPasswordAuthenticator((user, password, session) -> false);
        server.start();
        return server;
    }

    @AfterAll
    static void stopServers() throws Exception {
        // The null checks let teardown run even if startServers failed partway through.
        if (rsaServer != null) rsaServer.stop(true);
        if (dsaServer != null) dsaServer.stop(true);
    }

    @Test
    void keyExchangeThenServiceRequestUnderNewKeys() throws Exception {
        // Covers both host key types: the RSA host with group14, aes128-ctr and hmac-sha2-256,
        // then the DSA host with group exchange, aes256-ctr and hmac-sha2-512.
        serviceRequestAfterKeyExchange(rsaServer, DiffieHellmanKeyExchanges.DH_GROUP14_SHA1, JceEncryptions.AES128_CTR,
                JceMacs.HMAC_SHA2_256, "none", rsaKey.getPublic());
        serviceRequestAfterKeyExchange(dsaServer, DiffieHellmanKeyExchanges.DH_GROUP_EXCHANGE_SHA256,
                JceEncryptions.AES256_CTR, JceMacs.HMAC_SHA2_512, "none", dsaKey.getPublic());
    }

    @Test
    void everyOfferedCipherAndMacCarriesTheSession() throws Exception {
        List<String> ciphers = JceEncryptions.initAllClient(new JceEncryptionFactory()).encryptions();
        List<String> macs = JceMacs.initAllClient(new JceMacFactory()).macs();
        // The client's full cipher list must have seven entries, in exactly the order of the
        // entries below, which the loop checks by name.
        assertEquals(7, ciphers.size());
        JceEncryptionFactory$Entry[] entries = {JceEncryptions.AES128_CTR, JceEncryptions.AES192_CTR,
                JceEncryptions.AES256_CTR, JceEncryptions.AES128_CBC, JceEncryptions.AES192_CBC,
                JceEncryptions.AES256_CBC, JceEncryptions.TRIPLE_DES_CBC};
        JceMacFactory.Entry[] macEntries = {JceMacs.HMAC_SHA2_256, JceMacs.HMAC_SHA2_512, JceMacs.HMAC_SHA1};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(ciphers.get(i), entries[i].name);
            // The seven ciphers cycle over three MACs: for i from 0 to 6 the MAC index is
            // 0,1,2,0,1,2,0, and the client's MAC list must follow the same order.
            JceMacFactory.Entry mac = macEntries[i % macEntries.length];
            assertEquals(macs.get(i % macs.size()), mac.name);
            serviceRequestAfterKeyExchange(rsaServer, DiffieHellmanKeyExchanges.DH_GROUP14_SHA1, entries[i], mac,
                    i == 0 ? "zlib" : "none", rsaKey.getPublic());
        }
    }

    @Test
    void refusedHostKeyEndsTheSessionWithTheVerifiersError() throws Exception {
        Exception refusal = new Exception("host key refused");
        Connection connection = connect(rsaServer, DiffieHellmanKeyExchanges.DH_GROUP14_SHA1, JceEncryptions.AES128_CTR,
                JceMacs.HMAC_SHA2_256, "none", (address, key) -> { throw refusal; });
        ChannelException e = assertThrows(ChannelException.class, connection.transport::exchangeKeys);
        // The cause is the very exception the verifier threw.
        assertSame(refusal, e.getCause());
        // A refused key also leaves the transport closed.
        assertEquals(true, connection.transport.closed());
    }

    @Test
    void noCommonAlgorithmEndsTheSession() throws Exception {
        // Group1 is not among the server's key exchanges, so negotiation finds no common
        // algorithm.
        Connection connection = connect(rsaServer, DiffieHellmanKeyExchanges.DH_GROUP1_SHA1, JceEncryptions.AES128_CTR,
                JceMacs.HMAC_SHA2_256, "none", HostKeyVerificationService.NULL);
        ChannelException e = assertThrows(ChannelException.class, connection.transport::exchangeKeys);
        assertInstanceOf(Algorithms.CommonAlgorithmsNotFoundException.class, e.getCause());
        assertEquals(true, connection.transport.closed());
    }

    private static void serviceRequestAfterKeyExchange(SshServer server, ComponentClientKeyExchangeFactory.Entry kex,
                                                       JceEncryptionFactory$Entry cipher, JceMacFactory.Entry mac,
                                                       String compression, PublicKey hostKey) throws Exception {
        // A one-element array lets the verifier lambda record the key it was handed, since a
        // lambda can only capture effectively final locals.
        PublicKey[] verified = new PublicKey[1];
        Connection connection = connect(server, kex, cipher, mac, compression, (address, key) -> verified[0] = key);
        try {
            connection.transport.exchangeKeys();
            Algorithms algorithms = connection.session.algorithms;
            String label = kex.name + "/" + cipher.name + "/" + mac.name + "/" + compression;
            // With a single algorithm offered per kind, both directions must carry the same names;
            // label names the combination when an assertion fails.
            assertEquals(Arrays.asList(kex.name, cipher.name, cipher.name, mac.name, mac.name, compression, compression),
                    Arrays.asList(algorithms.keyExchange, algorithms.encryptionClientToServer,
                            algorithms.encryptionServerToClient, algorithms.macClientToServer,
                            algorithms.macServerToClient, algorithms.compressionClientToServer,
                            algorithms.compressionServerToClient), label);
            // The verifier was handed, and the session stored, the server's real public key.
            assertEquals(hostKey, verified[0], label);
            assertEquals(hostKey, connection.session.hostKey, label);
            // Sent after exchangeKeys, so it travels under the negotiated algorithms; a matching
            // SshMsgServiceAccept in reply shows that both sides agree on them.
            connection.transport.write(new SshMsgServiceRequest(ServiceType.USERAUTH));
            Message reply = connection.transport.read();
            assertEquals(ServiceType.USERAUTH.name, ((SshMsgServiceAccept) reply).serviceName, label);
        } finally {
            // Closed in finally so that a failed assertion does not leave the socket open for the
            // next combination.
            connection.transport.close();
        }
    }

    private static Connection connect(SshServer server, ComponentClientKeyExchangeFactory.Entry kex,
                                      JceEncryptionFactory$Entry cipher, JceMacFactory.Entry mac, String compression,
                                      HostKeyVerificationService verifier) throws Exception {
        ByteChannel byteChannel = new DirectTransport(
                new TransportSpec(new TransportAddress("127.0.0.1", server.getPort()), 5000L), null).connect();
        ((SocketByteChannel) byteChannel).getPlainSocket().setSoTimeout(20000);
        // The identification lines are exchanged with a line codec before any binary packet is
        // sent.
        BufferedMessageChannel<Message> channel = new BufferedMessageChannel<>(byteChannel, new SshIdentificationCodec());
        // The same client identification object is passed to ClientSession along with the server's
        // line.
        IdentificationString client = new IdentificationString(null, "2.0", "elrorio_test", null);
        channel.write(client);
        IdentificationString serverIdentification = (IdentificationString) channel.read();
        assertEquals("2.0", serverIdentification.protocolVersion);
        ClientSession session = new ClientSession(TransportMessages.init(new MessageCodec()), client, serverIdentification);
        // From here on the channel frames messages with the session's packet codec instead of the
        // identification codec.
        channel.setCodec(session.packetCodec);
        TransportConnection transport = new TransportConnection(channel, session,
                new ComponentClientKeyExchangeFactory(kex), new JceEncryptionFactory(cipher), new JceMacFactory(mac),
                new ComponentCompressionFactory("zlib".equals(compression) ? Compressions.ZLIB : Compressions.NONE),
                verifier, Logger.getLogger(TransportConnectionTest.class.getName()));
        return new Connection(session, transport);
    }

    /**
     * Pairs the session, whose algorithms and hostKey the tests inspect, with the transport that
     * drives it.
     */
    private static class Connection {
        final ClientSession session;
        final TransportConnection transport;

        Connection(ClientSession session, TransportConnection transport) {
            this.session = session;
            this.transport = transport;
        }
    }
}
