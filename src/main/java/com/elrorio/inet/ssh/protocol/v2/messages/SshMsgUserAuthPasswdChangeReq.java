/*
 * Carries a password change request: a prompt to show and its language tag, both checked with
 * Preconditions.checkNotNull and kept in final fields. accept dispatches to a Handler with the
 * writer. toString places each field after one of two fragments decoded at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

/** This class provides support for <code>SSH_MSG_USERAUTH_PASSWD_CHANGEREQ</code>. */
public class SshMsgUserAuthPasswdChangeReq extends Message<SshMsgUserAuthPasswdChangeReq.Handler> {

    /** Message to be displayed to user */
    public final String prompt;

    /** Language tag */
    public final String languageTag;

    private static final String[] TO_STRING_PARTS;

    // Decodes the text used by toString()
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        // Each of the two encoded entries is decoded on its own: its characters are XOR-ed with
        // keys 8, 92, 60, 86 and 104, repeating by position, so index 5 uses 8 again, and the
        // result is interned.
        for (int part = 0; part < encoded.length; part++) {
            char[] chars = encoded[part].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[part] = new String(chars).intern();
        }
        TO_STRING_PARTS = decoded;
    }

    public SshMsgUserAuthPasswdChangeReq(String prompt, String languageTag) {
        Preconditions.checkNotNull(prompt);
        this.prompt = prompt;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Delegates to the handler's overload for this type, so the handler receives the concrete
        // message type together with the writer.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // For prompt p and tag t the text is TO_STRING_PARTS[0], p', TO_STRING_PARTS[1], t'}; here
        // the fragments are used in index order.
        return TO_STRING_PARTS[0] + prompt + '\'' +
               TO_STRING_PARTS[1] + languageTag + '\'' + '}';
    }

    /** Message handler. */
    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthPasswdChangeReq message, MessageWriter<Message> writer);
    }
}
