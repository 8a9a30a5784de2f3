/*
 * Tests that a pair of DefaultConnections on the loopback interface deliver a random byte array
 * intact: once when the sender's registry fails every fifth data chunk, and once when each side
 * queues only one block. Each test builds both ends through connection. send then opens a
 * receiving Transport on one end and a sending Transport on the other, both under id 7 and each
 * addressed to the other end. It sets the receiver's listener on another thread and the sender's
 * on the test thread, then returns the collected bytes for comparison.
 */
package com.elrorio.inet.net.channel;

import com.elrorio.inet.channel.writer.TransferListener;
import com.elrorio.inet.channel.writer.Transport;
import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.codec.serializers.PacketRegistry;
import com.elrorio.inet.transfer.net.channel.writer.codec.RegistryDefaults;
import com.elrorio.util.Duration;
import com.elrorio.util.ProxyConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class DefaultConnectionTest {

    @Test
    void chunksLostOnTheWayAreSentAgain() throws Exception {
        // A one-element array lets the anonymous registry count drops in a local that the test
        // reads afterwards.
        int[] dropped = new int[1];
        PacketRegistry lossy = new PacketRegistry() {
            private int sent;

            @Override
            public void write(Packet packet, OutputStream out) throws IOException {
                // every fifth data chunk, resends included, never leaves
                if (packet instanceof BytesPacket && ++sent % 5 == 0) {
                    dropped[0]++;
                    throw new IOException("dropped");
                }
                super.write(packet, out);
            }
        };
        Connection sender = connection(RegistryDefaults.withDefaults(lossy), 4);
        Connection receiver = connection(RegistryDefaults.withDefaults(new PacketRegistry()), 4);
        byte[] data = new byte[500_000];
        new Random(5).nextBytes(data);
        assertArrayEquals(data, send(sender, receiver, data));
        // The data must still match and more than 100 drops must have happened, so resending
        // really was exercised many times.
        assertTrue(dropped[0] > 100);
    }

    @Test
    void aSenderThatQueuesOneBlockSendsAStream() throws Exception {
        // A queue of one block on both ends makes the transfer move strictly block after block.
        Connection sender = connection(RegistryDefaults.withDefaults(new PacketRegistry()), 1);
        Connection receiver = connection(RegistryDefaults.withDefaults(new PacketRegistry()), 1);
        byte[] data = new byte[100_000];
        new Random(6).nextBytes(data);
        assertArrayEquals(data, send(sender, receiver, data));
    }

    private static byte[] send(Connection sender, Connection receiver, byte[] data) throws Exception {
        try {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // The receiver writes everything it takes in to received, which send returns once the
            // receiving side has finished.
            Transport in = receiver.openOutputStream(7, received, sender.getAddress());
            Transport out = sender.openInputStream(7, new ByteArrayInputStream(data), receiver.getAddress(),
                    new DefaultConnectionFactory().newConnection(Duration.ofMillis(200_000_000L)));
            // runAsync's Runnable cannot throw a checked exception, so the receiver's IOException
            // is wrapped in an unchecked one.
            CompletableFuture<Void> receiving = CompletableFuture.runAsync(() -> {
                try {
                    in.setListener(TransferListener.NONE);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            out.setListener(TransferListener.NONE);
            // get waits for the receiving side and rethrows any failure there, wrapped in an
            // ExecutionException, so the test fails on it.
            receiving.get();
            return received.toByteArray();
        } finally {
            // Closing both ends in finally keeps the loopback sockets from outliving a failed
            // transfer.
            sender.close();
            receiver.close();
        }
    }

    // blocks of 64 chunks, so the transfer has several blocks to poll and complete
    private static Connection connection(PacketRegistry registry, int queuedBlocks) throws IOException {
        Connection connection = new DefaultConnection(registry, 1052, 1005, 64, 4, 10, queuedBlocks, 1 << 20, ProxyConfig.ofSeconds(10L));
        // Port 0 lets the system pick a free port, and getAddress reports the bound address back
        // to send.
        connection.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        return connection;
    }
}
