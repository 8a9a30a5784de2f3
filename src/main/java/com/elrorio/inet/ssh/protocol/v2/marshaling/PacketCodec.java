/*
 * Frames messages as SSH binary packets in both directions. write encodes a message, compresses
 * it, pads it, computes the MAC over the plaintext packet and encrypts it. read reverses this,
 * decrypting the first block to learn the length before reading the rest. Each direction has its
 * own lock, algorithms, sequence number and counters, and the algorithm setters take the same
 * lock, so a change applies from the next packet on. With no algorithms set, packets travel plain
 * in 8-byte blocks.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption$OperationException;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The binary packet protocol (RFC 4253 section 6): {@code uint32 packet_length, byte padding_length, payload,
 * padding}, then the MAC; the payload compressed, the packet encrypted, with the algorithms set for each direction.
 */
public class PacketCodec implements Codec<Message> {

    /**
     * Upper bound for packet_length on read, 256 KiB, checked before a buffer of that size is
     * allocated.
     */
    private static final int MAX_PACKET_LENGTH = 256 * 1024;
    private static final int MIN_PADDING = 4;
    /**
     * Block size used when no cipher is set or when the cipher's block is smaller than this.
     */
    private static final int MIN_BLOCK = 8;

    private final MessageCodec messageCodec;
    private final SecureRandom random = new SecureRandom();
    private final Object readLock = new Object();
    private final Object writeLock = new Object();

    private Encryption readEncryption;
    private Mac readMac;
    private Compression readCompression;
    /**
     * The int wraps to negative after 2^31 - 1, which keeps the same 32 bits as an unsigned
     * counter modulo 2^32.
     */
    private int readSequence;
    private long readBytes;
    private long readMessages;

    private Encryption writeEncryption;
    private Mac writeMac;
    private Compression writeCompression;
    private int writeSequence;
    private long writtenBytes;
    private long writtenMessages;

    public PacketCodec(MessageCodec messageCodec) {
        Preconditions.checkNotNull(messageCodec);
        this.messageCodec = messageCodec;
    }

    public void readingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        synchronized (readLock) {
            readEncryption = encryption;
            readMac = mac;
            readCompression = compression;
        }
    }

    public void writingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        synchronized (writeLock) {
            writeEncryption = encryption;
            writeMac = mac;
            writeCompression = compression;
        }
    }

    @Override
    public Message read(InputStream in) throws IOException {
        synchronized (readLock) {
            // Only the first block is read and decrypted, so the length field can be seen before
            // the full size is known.
            int blockLength = blockLength(readEncryption);
            byte[] first = new byte[blockLength];
            readFully(in, first, 0, blockLength);
            apply(readEncryption, first, 0, blockLength);
            int packetLength = ((first[0] & 0xff) << 24) | ((first[1] & 0xff) << 16) | ((first[2] & 0xff) << 8) | (first[3] & 0xff);
            // The length must cover the padding-length byte and the minimum padding, and with its
            // own 4 bytes it must fill whole blocks. With 8-byte blocks, 12 passes (4 + 12 = 16)
            // and 10 fails (14 is not a multiple). A length with the top bit set reads as negative
            // and fails the first test.
            if (packetLength < 1 + MIN_PADDING || packetLength > MAX_PACKET_LENGTH || 4 + packetLength < blockLength
                    || (4 + packetLength) % blockLength != 0)
                throw new IOException("invalid packet length " + (packetLength & 0xffffffffL));
            // Keeps the decrypted first block and grows the buffer to the whole packet, so the
            // rest is read and decrypted in place after it.
            byte[] packet = Arrays.copyOf(first, 4 + packetLength);
            readFully(in, packet, blockLength, packet.length - blockLength);
            apply(readEncryption, packet, blockLength, packet.length - blockLength);
            int macLength = 0;
            if (readMac != null) {
                byte[] mac = new byte[macLength = readMac.length()];
                readFully(in, mac, 0, macLength);
                // The MAC is computed over the decrypted packet with the sequence number and
                // compared in constant time.
                if (!MessageDigest.isEqual(mac, readMac.compute(readSequence, packet, 0, packet.length)))
                    throw new IOException("MAC error in packet " + (readSequence & 0xffffffffL));
            }
            // The sequence advances for every packet read, with or without a MAC, and only after
            // the MAC check passes.
            readSequence++;
            // Payload length is packet_length minus the padding and its length byte, for example
            // 28 - 10 - 1 = 17; a padding length larger than that is rejected.
            int payloadLength = packetLength - (packet[4] & 0xff) - 1;
            if (payloadLength < 0) throw new IOException("invalid padding length " + (packet[4] & 0xff));
            byte[] payload = readCompression != null ? readCompression.apply(packet, 5, payloadLength)
                    : Arrays.copyOfRange(packet, 5, 5 + payloadLength);
            readBytes += packet.length + macLength;
            readMessages++;
            return messageCodec.read(new ByteArrayInputStream(payload));
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        synchronized (writeLock) {
            ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
            messageCodec.write(message, payloadStream);
            byte[] payload = payloadStream.toByteArray();
            if (writeCompression != null) payload = writeCompression.apply(payload, 0, payload.length);
            int blockLength = blockLength(writeEncryption);
            // Pads the 5 header bytes plus the payload up to a block multiple, adding a block when
            // fewer than 4 bytes would remain. With 8-byte blocks and a 17-byte payload, 22 % 8 =
            // 6 gives 2, raised to 10, so packet_length is 1 + 17 + 10 = 28 and 32 bytes are sent.
            int paddingLength = blockLength - (5 + payload.length) % blockLength;
            if (paddingLength < MIN_PADDING) paddingLength += blockLength;
            int packetLength = 1 + payload.length + paddingLength;
            byte[] packet = new byte[4 + packetLength];
            packet[0] = (byte) (packetLength >>> 24);
            packet[1] = (byte) (packetLength >>> 16);
            packet[2] = (byte) (packetLength >>> 8);
            packet[3] = (byte) packetLength;
            packet[4] = (byte) paddingLength;
            System.arraycopy(payload, 0, packet, 5, payload.length);
            byte[] padding = new byte[paddingLength];
            random.nextBytes(padding);
            System.arraycopy(padding, 0, packet, 5 + payload.length, paddingLength);
            // The MAC is taken over the unencrypted packet with the current sequence number,
            // before encryption rewrites the buffer in place.
            byte[] mac = writeMac != null ? writeMac.compute(writeSequence, packet, 0, packet.length) : new byte[0];
            writeSequence++;
            apply(writeEncryption, packet, 0, packet.length);
            out.write(packet);
            out.write(mac);
            writtenBytes += packet.length + mac.length;
            writtenMessages++;
        }
    }

    public long readBytes() {
        return readBytes;
    }

    public long writtenBytes() {
        return writtenBytes;
    }

    public long readMessages() {
        return readMessages;
    }

    public long writtenMessages() {
        return writtenMessages;
    }

    private static int blockLength(Encryption encryption) {
        return encryption != null ? Math.max(MIN_BLOCK, encryption.blockLength()) : MIN_BLOCK;
    }

    /**
     * Transforms the bytes in place. With no cipher or an empty range the bytes stay as they are,
     * and cipher failures surface as IOException.
     */
    private static void apply(Encryption encryption, byte[] data, int offset, int length) throws IOException {
        if (encryption == null || length == 0) return;
        try {
            encryption.apply(data, offset, length, data, offset);
        } catch (Encryption$OperationException e) {
            throw new IOException(e);
        }
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked for; end of stream in the
     * middle of a packet throws EOFException.
     */
    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buffer, offset, length);
            if (n < 0) throw new EOFException();
            offset += n;
            length -= n;
        }
    }

    @Override
    public String toString() {
        return "PacketCodec{readMessages=" + readMessages + ", writtenMessages=" + writtenMessages + '}';
    }
}
