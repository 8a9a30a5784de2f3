/*
 * Holds a public key algorithm name and a java.security.PublicKey, both checked with
 * Preconditions.checkNotNull before they are stored, and routes itself to a Handler via accept.
 * toString combines the fields with two fragments decoded once in the static initializer by XOR
 * with a key chosen by character index modulo 5.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.security.PublicKey;

/** This class provides support for <code>SSH_MSG_USERAUTH_PK_OK</code>. */
public class SshMsgUserAuthPkOk extends Message<SshMsgUserAuthPkOk.Handler> {

    /** Public key algorithm */
    public final String publicKeyAlgorithm;

    /** Public key */
    public final PublicKey publicKey;

    private static final String[] TO_STRING_PARTS;

    // Decodes the text used by toString()
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int part = 0; part < encoded.length; part++) {
            char[] chars = encoded[part].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                // For index 3, 3 % 5 = 3 selects key 114; the switch lists only remainders 0 to 3,
                // so remainder 4 takes the default 126.
                switch (index % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 114;
                        break;
                    default:
                        key = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[part] = new String(chars).intern();
        }
        TO_STRING_PARTS = decoded;
    }

    public SshMsgUserAuthPkOk(String publicKeyAlgorithm, PublicKey publicKey) {
        Preconditions.checkNotNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Preconditions.checkNotNull(publicKey);
        this.publicKey = publicKey;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // The algorithm is followed by a quote but the key is not, and the key is printed through
        // PublicKey's own toString, so algorithm a yields TO_STRING_PARTS[1], a',
        // TO_STRING_PARTS[0], the key text and }.
        return TO_STRING_PARTS[1] + publicKeyAlgorithm + '\'' + TO_STRING_PARTS[0] +
            publicKey + '}';
    }

    /** Message handler. */
    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthPkOk message, MessageWriter writer);
    }
}
