/*
 * Round-trips SSH binary packets through two PacketCodec instances: one writes with aes128-cbc,
 * hmac-sha2-256 and zlib, and the other reads with the same algorithms. Both draw keys from a
 * fixed KeyFactory whose client-to-server and server-to-client material is identical, so the
 * reader's server-to-client algorithms undo the writer's client-to-server ones. After two service
 * requests decode in the order written, one bit of the wire bytes is flipped, and a fresh reader
 * must reject the packet.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ZlibCompression;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportMessages;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PacketCodecTest {

    // same key material both ways, so that one codec can read what the other wrote
    private static final KeyFactory KEYS = new KeyFactory() {
        // Each key kind is a run of one constant byte at whatever length the algorithm asks for: 1
        // for IVs, 2 for cipher keys and 3 for MAC keys.
        public byte[] ivClientToServer(int length) { return bytes(1, length); }
        public byte[] ivServerToClient(int length) { return bytes(1, length); }
        public byte[] encryptionKeyClientToServer(int length) { return bytes(2, length); }
        public byte[] encryptionKeyServerToClient(int length) { return bytes(2, length); }
        public byte[] integrityKeyClientToServer(int length) { return bytes(3, length); }
        public byte[] integrityKeyServerToClient(int length) { return bytes(3, length); }
    };

    @Test
    void packetsRoundTripAndATamperedPacketFailsItsMac() throws Exception {
        PacketCodec writer = codec(EncryptionFactory.Mode.ENCRYPTION, CompressionFactory.Mode.COMPRESSION);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        writer.write(new SshMsgServiceRequest("ssh-userauth"), wire);
        writer.write(new SshMsgServiceRequest("ssh-connection"), wire);
        byte[] packets = wire.toByteArray();
        // Each packet ends with a 32-byte hmac-sha2-256 tag after its encrypted part, and
        // aes128-cbc output is whole 16-byte blocks, so what is left after removing both tags must
        // be a multiple of 16.
        assertEquals(0, (packets.length - 2 * 32) % 16);

        PacketCodec reader = codec(EncryptionFactory.Mode.DECRYPTION, CompressionFactory.Mode.DECOMPRESSION);
        ByteArrayInputStream in = new ByteArrayInputStream(packets);
        // Packets are read in the order written, since the reader keeps cipher, compression and
        // sequence state from one packet to the next.
        assertEquals("ssh-userauth", ((SshMsgServiceRequest) reader.read(in)).serviceName);
        assertEquals("ssh-connection", ((SshMsgServiceRequest) reader.read(in)).serviceName);
        // The reader's count of decoded messages must match the two that were written.
        assertEquals(2, reader.readMessages());

        byte[] tampered = Arrays.copyOf(packets, packets.length);
        // The first packet is at least one 16-byte block plus a 32-byte tag, so byte 20 lies
        // inside it; flipping it changes either the ciphertext or the tag, and the MAC check
        // fails.
        tampered[20] ^= 1;
        // A fresh reader is needed because the one above has already moved its state past both
        // packets.
        PacketCodec fresh = codec(EncryptionFactory.Mode.DECRYPTION, CompressionFactory.Mode.DECOMPRESSION);
        assertThrows(IOException.class, () -> fresh.read(new ByteArrayInputStream(tampered)));
    }

    private static PacketCodec codec(EncryptionFactory.Mode mode, CompressionFactory.Mode compression) throws Exception {
        PacketCodec codec = new PacketCodec(TransportMessages.init(new MessageCodec()));
        JceEncryptionFactory ciphers = JceEncryptions.initAllClient(new JceEncryptionFactory());
        JceMacFactory macs = JceMacs.initAllClient(new JceMacFactory());
        // The mode decides which half of the codec gets algorithms: the writer uses the
        // client-to-server direction and the reader the server-to-client one, which pair up here
        // only because KEYS returns the same bytes for both.
        if (mode == EncryptionFactory.Mode.ENCRYPTION)
            codec.writingAlgorithms(ciphers.clientToServerEncryptionFor("aes128-cbc", KEYS, mode),
                    macs.clientToServerMacFor("hmac-sha2-256", KEYS), new ZlibCompression(compression));
        else
            codec.readingAlgorithms(ciphers.serverToClientEncryptionFor("aes128-cbc", KEYS, mode),
                    macs.serverToClientMacFor("hmac-sha2-256", KEYS), new ZlibCompression(compression));
        return codec;
    }

    private static byte[] bytes(int value, int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }
}
