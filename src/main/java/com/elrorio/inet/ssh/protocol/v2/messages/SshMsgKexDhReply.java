/*
 * Holds a host PublicKey, a BigInteger f and a Signature, all final and each passed to
 * Preconditions.checkNotNull. It also has a public, mutable hostKeyBlob byte array that the
 * constructor leaves unset. accept hands the message and writer to Handler.handle, and
 * handlerClass names that interface. A static initializer unmasks four toString fragments once
 * when the class loads, and toString interleaves them with the field values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.util.Preconditions;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public class SshMsgKexDhReply extends Message<SshMsgKexDhReply.Handler> {

    public final PublicKey hostKey;
    public final BigInteger f;
    public final Signature signature;

    /**
     * No constructor assigns this, so it stays null until set directly, and toString then prints
     * it as null through Arrays.toString.
     */
    public byte[] hostKeyBlob;

    // Texts used by toString, stored XOR-masked with a five-value key
    private static final String[] TO_STRING_PARTS;

    static {
        String[] parts = {"", "", "", ""};
        for (int n = 0; n < parts.length; n++) {
            char[] chars = parts[n].toCharArray();
            // Each fragment is unmasked on its own with i restarting at 0, so the key cycle
            // realigns per string: index 6 of any fragment gives 6 % 5 = 1 and key 48.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 124;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // The unmasked copy replaces the masked entry in the same array, which then becomes
            // the shared TO_STRING_PARTS.
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    /**
     * Arguments are checked one at a time in declaration order, each right before its field is
     * assigned.
     */
    public SshMsgKexDhReply(PublicKey hostKey, BigInteger f, Signature signature) {
        Preconditions.checkNotNull(hostKey);
        this.hostKey = hostKey;
        Preconditions.checkNotNull(f);
        this.f = f;
        Preconditions.checkNotNull(signature);
        this.signature = signature;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Fragments are used out of index order: 2 precedes hostKey, 1 precedes f, 3 precedes
        // signature and 0 precedes the blob.
        return TO_STRING_PARTS[2] + hostKey +
                TO_STRING_PARTS[1] + f +
                TO_STRING_PARTS[3] + signature +
                TO_STRING_PARTS[0] + Arrays.toString(hostKeyBlob) +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhReply message, MessageWriter<Message> writer);
    }

}
