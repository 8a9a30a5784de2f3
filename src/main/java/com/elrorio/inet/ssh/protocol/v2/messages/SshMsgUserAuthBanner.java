/*
 * Holds a banner text and its language tag in final fields and hands itself to a Handler via
 * accept. This is a double dispatch that lets the handler act by message type. Two toString
 * fragments are decoded once in the static initializer, each by XOR with a key chosen by character
 * position modulo 5, and then interned.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

/** This class provides support for <code>SSH_MSG_USERAUTH_BANNER</code>. */
public class SshMsgUserAuthBanner extends Message<SshMsgUserAuthBanner.Handler> {

    /** Message to be displayed to user */
    public final String message;

    /** Language tag */
    public final String languageTag;

    private static final String[] TO_STRING_PARTS;

    // Decodes the text used by toString()
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        // Each entry of encoded is decoded on its own, and the key cycle restarts at index 0 for
        // every entry.
        for (int part = 0; part < encoded.length; part++) {
            char[] chars = encoded[part].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 59;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[part] = new String(chars).intern();
        }
        TO_STRING_PARTS = decoded;
    }

    public SshMsgUserAuthBanner(String message, String languageTag) {
        // Each argument is passed to Preconditions.checkNotNull before its field is assigned.
        Preconditions.checkNotNull(message);
        this.message = message;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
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
        // Fragments are used out of index order: for message hi and tag en the result is
        // TO_STRING_PARTS[1], then hi', then TO_STRING_PARTS[0], then en'}.
        return TO_STRING_PARTS[1] + message + '\'' + TO_STRING_PARTS[0] + languageTag + '\'' +
            '}';
    }

    /** Message handler. */
    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthBanner message, MessageWriter<Message> writer);
    }
}
