/*
 * Represents an authentication failure reply: the list of methods that can continue plus a
 * partial-success flag, both fixed at construction. accept forwards the message and writer to a
 * Handler. toString joins two fragments decoded at class load, where each character is XOR-ed with
 * one of five keys chosen by its index modulo 5.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.List;

/** This class provides support for <code>SSH_MSG_USERAUTH_FAILURE</code>. */
public class SshMsgUserAuthFailure extends Message<SshMsgUserAuthFailure.Handler> {

    /**
     * The constructor stores the caller's list reference without copying it, so later changes the
     * caller makes to that list are visible through this field.
     */
    public final List<String> authenticationsThatCanContinue;
    public final boolean partialSuccess;

    private static final String[] TO_STRING_PARTS;

    // Decodes the text used by toString()
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int part = 0; part < encoded.length; part++) {
            char[] chars = encoded[part].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                // For index 6, 6 % 5 = 1 selects key 89; indices 4, 9, 14 and so on fall to the
                // default key 126.
                switch (index % 5) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 70;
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

    public SshMsgUserAuthFailure(List<String> authenticationsThatCanContinue, boolean partialSuccess) {
        Preconditions.checkNotNull(authenticationsThatCanContinue);
        this.authenticationsThatCanContinue = authenticationsThatCanContinue;
        this.partialSuccess = partialSuccess;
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
        // With partialSuccess true the result ends with TO_STRING_PARTS[1] then true}, while the
        // list is rendered by its own toString.
        return TO_STRING_PARTS[0] + authenticationsThatCanContinue +
            TO_STRING_PARTS[1] + partialSuccess + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthFailure message, MessageWriter writer);
    }
}
