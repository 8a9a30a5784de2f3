/*
 * Fieldless message that carries meaning only through its type. accept calls the nested Handler's
 * handle with the message and the writer, and handlerClass names that interface. The static
 * initializer unmasks one fixed text when the class loads, and toString returns that text for
 * every instance.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgRequestFailure extends Message<SshMsgRequestFailure.Handler> {

    // Text returned by toString, stored XOR-masked with a five-value key
    private static final String TO_STRING_TEXT;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5: i = 9 gives 9 % 5 = 4, so the default branch
            // supplies 105.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The interned result is computed once per class load and reused by every toString call.
        TO_STRING_TEXT = new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // The static type of this routes the call to the SshMsgRequestFailure handle overload.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Every call returns the same String instance with no concatenation.
        return TO_STRING_TEXT;
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgRequestFailure message, MessageWriter<Message> writer);
    }

}
