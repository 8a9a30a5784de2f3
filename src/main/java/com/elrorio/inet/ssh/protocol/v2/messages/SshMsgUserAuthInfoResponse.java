/*
 * Wraps the list of user responses to an info request and passes itself with the writer to a
 * Handler through accept. Its toString prefix is decoded once at class load by XOR-ing each
 * character with one of five keys chosen by index modulo 5, then interned.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.List;

/** This class provides support for <code>SSH_MSG_USERAUTH_INFO_RESPONSE</code>. */
public class SshMsgUserAuthInfoResponse extends Message<SshMsgUserAuthInfoResponse.Handler> {

    /** Collection of responses (string) to the server's prompts */
    public final List<String> responses;

    private static final String TO_STRING_PREFIX;

    // Decodes the text used by toString()
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 65;
                    break;
            }
            // Casting back to char keeps the low 16 bits; since every key here is below 128, only
            // the low seven bits of each character can change.
            chars[index] = (char) (chars[index] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public SshMsgUserAuthInfoResponse(List<String> responses) {
        Preconditions.checkNotNull(responses);
        // The final field holds the caller's list itself, so the message stays unchanged only as
        // long as that list does.
        this.responses = responses;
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
        return TO_STRING_PREFIX + responses + '}';
    }

    /** Message handler. */
    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthInfoResponse message, MessageWriter writer);
    }
}
