/*
 * Holds the state of one SSH connection across the handshake. The two identification strings and
 * the message codec are fixed at construction. The client and server KEXINIT messages, the
 * negotiated algorithms and the session id are filled in later by the caller. initAlgorithms may
 * run only after both KEXINIT fields are set. The packet codec is built over the same message
 * codec, and readingAlgorithms and writingAlgorithms only pass each direction's cipher, MAC and
 * compression on to it.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;

import java.util.List;

/**
 * The state of one SSH connection: identification strings, KEXINIT messages, negotiated algorithms, session id and
 * the binary packet codec.
 */
public class Session {

    public final MessageCodec messageCodec;
    /**
     * Built in the constructor from messageCodec, so both codecs share one instance.
     */
    public final PacketCodec packetCodec;
    public final IdentificationString clientIdentificationString;
    public final IdentificationString serverIdentificationString;
    /**
     * Null until the caller stores the sent or received KEXINIT; initAlgorithms dereferences both
     * of these fields.
     */
    public SshMsgKexInit clientKexInitMessage;
    public SshMsgKexInit serverKexInitMessage;
    /**
     * Null until initAlgorithms succeeds; a failed negotiation throws before the assignment, so
     * any earlier value is kept.
     */
    public Algorithms algorithms;
    /**
     * Null until initSessionId first runs; after that it is never replaced.
     */
    public byte[] sessionId;

    public Session(MessageCodec messageCodec, IdentificationString clientIdentificationString,
                   IdentificationString serverIdentificationString) {
        // Each argument is checked for null before it is stored.
        Preconditions.checkNotNull(messageCodec);
        this.messageCodec = messageCodec;
        Preconditions.checkNotNull(clientIdentificationString);
        this.clientIdentificationString = clientIdentificationString;
        Preconditions.checkNotNull(serverIdentificationString);
        this.serverIdentificationString = serverIdentificationString;
        // Created last, once messageCodec has passed its check.
        this.packetCodec = new PacketCodec(messageCodec);
    }

    /**
     * Picks, for each kind, the first client algorithm that the server supports (RFC 4253 section 7.1).
     */
    public void initAlgorithms() throws Algorithms.CommonAlgorithmsNotFoundException {
        // Both KEXINIT fields must be non-null here; otherwise the first field access below throws
        // NullPointerException.
        SshMsgKexInit c = clientKexInitMessage;
        SshMsgKexInit s = serverKexInitMessage;
        // The eight kinds are negotiated independently and in the listed order, so the first kind
        // without a match throws and the later kinds are never tried.
        algorithms = new Algorithms(
                common(c.kexAlgorithms, s.kexAlgorithms, "key exchange"),
                common(c.serverHostKeyAlgorithms, s.serverHostKeyAlgorithms, "host key"),
                common(c.encryptionAlgorithmsClientToServer, s.encryptionAlgorithmsClientToServer, "encryption client to server"),
                common(c.encryptionAlgorithmsServerToClient, s.encryptionAlgorithmsServerToClient, "encryption server to client"),
                common(c.macAlgorithmsClientToServer, s.macAlgorithmsClientToServer, "MAC client to server"),
                common(c.macAlgorithmsServerToClient, s.macAlgorithmsServerToClient, "MAC server to client"),
                common(c.compressionAlgorithmsClientToServer, s.compressionAlgorithmsClientToServer, "compression client to server"),
                common(c.compressionAlgorithmsServerToClient, s.compressionAlgorithmsServerToClient, "compression server to client"));
    }

    /** The first exchange hash stays the session id (RFC 4253 section 7.2). */
    public void initSessionId(byte[] exchangeHash) {
        // Later key exchanges pass new hashes, which are ignored; the array is kept by reference,
        // not copied.
        if (sessionId == null) sessionId = exchangeHash;
    }

    public void readingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        packetCodec.readingAlgorithms(encryption, mac, compression);
    }

    public void writingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        packetCodec.writingAlgorithms(encryption, mac, compression);
    }

    private static String common(List<String> client, List<String> server, String kind)
            throws Algorithms.CommonAlgorithmsNotFoundException {
        // Client order decides: the first client entry that also appears in the server list wins,
        // and server order is ignored. Example: client [x, y, z] and server [z, y] give y. An
        // empty client list goes straight to the exception.
        for (String algorithm : client)
            if (server.contains(algorithm)) return algorithm;
        // The message carries both lists, so a failed negotiation can be diagnosed from the
        // exception alone.
        throw new Algorithms.CommonAlgorithmsNotFoundException("no common " + kind + " algorithm: client " + client
                + ", server " + server);
    }
}
