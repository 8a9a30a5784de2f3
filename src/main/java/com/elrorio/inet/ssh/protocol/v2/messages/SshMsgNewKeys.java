/*
 * Message with no fields, identified only by its type. A caller passes a handler to accept, which
 * calls the nested Handler's handle with the message and writer, and handlerClass reports that
 * interface. toString returns one fixed text, unmasked once in the static initializer, so every
 * instance prints the same string.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgNewKeys extends Message<SshMsgNewKeys.Handler> {

    // Text returned by toString, stored XOR-masked with a five-value key
    private static final String TO_STRING_TEXT;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position: i = 3 gives 3 % 5 = 3 and key 8, and i = 8 lands on
            // the same case.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 21;
                    break;
            }
            // Applying the XOR again restores each masked char in place.
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is stored once as an interned String and shared by all instances.
        TO_STRING_TEXT = new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Overload resolution on this picks the SshMsgNewKeys handle method.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Every call returns the same String instance and builds no new text.
        return TO_STRING_TEXT;
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgNewKeys message, MessageWriter<Message> writer);
    }

}
