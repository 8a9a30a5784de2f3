/*
 * Carries a random cookie, ten name lists and a first-packet-follows flag. One list holds
 * key-exchange algorithms and one holds host-key algorithms. The other eight pair off per
 * direction for encryption, MAC, compression and language. messageFor draws a new 16-byte cookie
 * from SecureRandom and calls the full constructor with the flag set to false. The public
 * constructor takes every field, including a caller-supplied cookie. It passes the cookie and each
 * list to Preconditions.checkNotNull and stores the references as given. accept and handlerClass
 * route the message to the nested Handler, and toString prints every field between unmasked label
 * fragments.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.util.Preconditions;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class SshMsgKexInit extends Message<SshMsgKexInit.Handler> {

    /**
     * This is the size of the array generateCookie fills. The constructor itself makes no length
     * check on a supplied cookie.
     */
    public static final int COOKIE_LENGTH = 16;

    /**
     * The constructor stores the caller's array itself, so later writes to that array are visible
     * through this field.
     */
    public final byte[] cookie;
    public final List<String> kexAlgorithms;
    public final List<String> serverHostKeyAlgorithms;
    public final List<String> encryptionAlgorithmsClientToServer;
    public final List<String> encryptionAlgorithmsServerToClient;
    public final List<String> macAlgorithmsClientToServer;
    public final List<String> macAlgorithmsServerToClient;
    public final List<String> compressionAlgorithmsClientToServer;
    public final List<String> compressionAlgorithmsServerToClient;
    public final List<String> languagesClientToServer;
    public final List<String> languagesServerToClient;
    /**
     * Only the public constructor can set this to true, because messageFor always passes false.
     */
    public final boolean firstKexPacketFollows;

    /**
     * No constructor sets this, so it is null until assigned directly, and toString does not print
     * it.
     */
    public byte[] rawData;

    // Texts used by toString, stored XOR-masked with a five-value key
    private static final String[] TO_STRING_PARTS;

    static {
        String[] parts = {"", "", "", "", "", "", "", "", "", "", "", ""};
        for (int n = 0; n < parts.length; n++) {
            char[] chars = parts[n].toCharArray();
            // There are twelve fragments, one for each label in toString. Each is unmasked with i
            // restarting at 0, so position 12 of a fragment gives 12 % 5 = 2 and key 76.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // The interned, unmasked text replaces the masked entry in the same array.
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    /**
     * The parameters match the constructor's ten list parameters in the same order, and all ten
     * are forwarded unchanged after the new cookie.
     */
    public static SshMsgKexInit messageFor(List<String> kexAlgorithms,
                                           List<String> serverHostKeyAlgorithms,
                                           List<String> encryptionAlgorithmsClientToServer,
                                           List<String> encryptionAlgorithmsServerToClient,
                                           List<String> macAlgorithmsClientToServer,
                                           List<String> macAlgorithmsServerToClient,
                                           List<String> compressionAlgorithmsClientToServer,
                                           List<String> compressionAlgorithmsServerToClient,
                                           List<String> languagesClientToServer,
                                           List<String> languagesServerToClient) {

        byte[] cookie = generateCookie();
        return new SshMsgKexInit(cookie, kexAlgorithms, serverHostKeyAlgorithms, encryptionAlgorithmsClientToServer, encryptionAlgorithmsServerToClient, macAlgorithmsClientToServer, macAlgorithmsServerToClient, compressionAlgorithmsClientToServer, compressionAlgorithmsServerToClient, languagesClientToServer, languagesServerToClient, false);
    }
    private static byte[] generateCookie() {
        // Each call creates its own SecureRandom instance rather than sharing one.
        SecureRandom randomGenerator = new SecureRandom();
        byte[] randomBytes = new byte[COOKIE_LENGTH];
        // nextBytes overwrites all 16 elements, so the returned cookie holds no leftover zero
        // bytes from allocation.
        randomGenerator.nextBytes(randomBytes);
        return randomBytes;
    }

    public SshMsgKexInit(byte[] cookie,
                         List<String> kexAlgorithms,
                         List<String> serverHostKeyAlgorithms,
                         List<String> encryptionAlgorithmsClientToServer,
                         List<String> encryptionAlgorithmsServerToClient,
                         List<String> macAlgorithmsClientToServer,
                         List<String> macAlgorithmsServerToClient,
                         List<String> compressionAlgorithmsClientToServer,
                         List<String> compressionAlgorithmsServerToClient,
                         List<String> languagesClientToServer,
                         List<String> languagesServerToClient,
                         boolean firstKexPacketFollows) {

        // Only the cookie and the ten lists go through the check, and the boolean flag needs none.
        // Lists are kept by reference and their contents are not inspected, so an empty list is
        // accepted here.
        Preconditions.checkNotNull(cookie);
        this.cookie = cookie;
        Preconditions.checkNotNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
        Preconditions.checkNotNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        Preconditions.checkNotNull(encryptionAlgorithmsClientToServer);
        this.encryptionAlgorithmsClientToServer = encryptionAlgorithmsClientToServer;
        Preconditions.checkNotNull(encryptionAlgorithmsServerToClient);
        this.encryptionAlgorithmsServerToClient = encryptionAlgorithmsServerToClient;
        Preconditions.checkNotNull(macAlgorithmsClientToServer);
        this.macAlgorithmsClientToServer = macAlgorithmsClientToServer;
        Preconditions.checkNotNull(macAlgorithmsServerToClient);
        this.macAlgorithmsServerToClient = macAlgorithmsServerToClient;
        Preconditions.checkNotNull(compressionAlgorithmsClientToServer);
        this.compressionAlgorithmsClientToServer = compressionAlgorithmsClientToServer;
        Preconditions.checkNotNull(compressionAlgorithmsServerToClient);
        this.compressionAlgorithmsServerToClient = compressionAlgorithmsServerToClient;
        Preconditions.checkNotNull(languagesClientToServer);
        this.languagesClientToServer = languagesClientToServer;
        Preconditions.checkNotNull(languagesServerToClient);
        this.languagesServerToClient = languagesServerToClient;
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // The static type of this selects the handle overload for SshMsgKexInit, and the writer is
        // handed on as received.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Labels are taken out of index order: for example, 11 precedes the client-to-server
        // encryption list and 0 the server-to-client one. Arrays.toString prints the cookie as
        // signed decimal byte values between brackets.
        return TO_STRING_PARTS[2] + Arrays.toString(cookie) +
                TO_STRING_PARTS[3] + kexAlgorithms +
                TO_STRING_PARTS[7] + serverHostKeyAlgorithms +
                TO_STRING_PARTS[11] + encryptionAlgorithmsClientToServer +
                TO_STRING_PARTS[0] + encryptionAlgorithmsServerToClient +
                TO_STRING_PARTS[9] + macAlgorithmsClientToServer +
                TO_STRING_PARTS[10] + macAlgorithmsServerToClient +
                TO_STRING_PARTS[4] + compressionAlgorithmsClientToServer +
                TO_STRING_PARTS[6] + compressionAlgorithmsServerToClient +
                TO_STRING_PARTS[5] + languagesClientToServer +
                TO_STRING_PARTS[8] + languagesServerToClient +
                TO_STRING_PARTS[1] + firstKexPacketFollows +
                '}';
    }

    /**
     * This declares the one callback that accept invokes for this message type.
     */
    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexInit message, MessageWriter<Message> writer);
    }
}
