/*
 * Sends and receives Packet objects over one DatagramSocket, through a DatagramWriter and a
 * DatagramReader built from the same codec and maximum length. Sends are serialized by a lock,
 * because the writer reuses one buffer and one DatagramPacket for every call. receive takes no
 * lock, and the reader likewise reuses its own packet on each call. Any throwable from either path
 * is rethrown as an IOException. At FINEST every packet is logged; at FINER only packets of other
 * classes than BytesPacket, OffsetPacket and TimestampPacket.
 */
package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.OffsetPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.TimestampPacket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UDP-based transmission channel.
 */
public class UdpChannel implements Connection {

    // string table, XOR-decoded at class load
    private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode("")};

    private final DatagramSocket socket;
    private final InetSocketAddress localAddress;
    private final DatagramWriter writer;
    private final DatagramReader reader;
    private final Lock lock;
    private final Logger logger;

    /**
     * Creates new instance.
     *
     * @param socket       datagram socket
     * @param codec        packet serialization format
     * @param maxPacketLen maximum packet length in bytes
     */
    public UdpChannel(DatagramSocket socket, Codec<Packet> codec, int maxPacketLen) {
        Preconditions.checkNotNull(socket);
        this.socket = socket;
        // Read once here; getLocalSocketAddress returns null for an unbound socket, so the address
        // is then null.
        this.localAddress = (InetSocketAddress) this.socket.getLocalSocketAddress();
        // The codec serves as both serializer and deserializer; each side allocates its own buffer
        // of maxPacketLen bytes, and DatagramSocket.receive truncates longer datagrams to that
        // size.
        this.writer = new DatagramWriter(codec, maxPacketLen);
        this.reader = new DatagramReader(codec, maxPacketLen);
        this.lock = new ReentrantLock();
        this.logger = Logger.getLogger(strings[4]);
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public void send(Packet message) throws IOException {
        lock.lock();
        try {
            // Logging inside the lock keeps log order the same as send order.
            logSent(message);
            writer.send(message, socket);
        } catch (Throwable t) {
            // Wrapping also covers unchecked errors thrown by the codec or by logging.
            throw IoUtils.asIOException(t);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Packet receive() throws IOException {
        try {
            // Blocks until a datagram arrives; if the socket has a timeout set, expiry throws
            // SocketTimeoutException.
            Packet message = reader.receive(socket);
            logReceived(message);
            return message;
        } catch (Throwable t) {
            throw IoUtils.asIOException(t);
        }
    }

    @Override
    public void close() {
        // Failures on close are swallowed.
        IoUtils.closeQuietly(socket);
    }

    @Override
    public String toString() {
        return strings[0] + socket + '}';
    }

    private void logSent(Packet message) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, String.format(strings[3], localAddress, message.destinationAddress,
                    message));
        } else if (logger.isLoggable(Level.FINER) && shouldLog(message)) {
            logger.log(Level.FINER, String.format(strings[3], localAddress, message.destinationAddress,
                    message));
        }
    }

    private void logReceived(Packet message) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, String.format(strings[1], localAddress, message.sourceAddress,
                    message));
        } else if (logger.isLoggable(Level.FINER) && shouldLog(message)) {
            logger.log(Level.FINER, String.format(strings[2], localAddress, message.sourceAddress,
                    message));
        }
    }

    /**
     * Compares exact classes, so subclasses of these three packet types are still logged at FINER.
     */
    private boolean shouldLog(Packet message) {
        Class<?> messageClass = message.getClass();
        return messageClass != BytesPacket.class
                && messageClass != OffsetPacket.class
                && messageClass != TimestampPacket.class;
    }

    /**
     * XORs each character with one of five keys picked by index mod 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
