/*
 * Carries one packet sequence number as an immutable message and dispatches it to a Handler
 * through accept, passing the writer along to the handler. A static initializer builds the
 * toString prefix once at class load by XOR-ing each character with a key picked by its position
 * modulo 5, then interning the result.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

/** This class provides support for <code>SSH_MSG_UNIMPLEMENTED</code>. */
public class SshMsgUnimplemented extends Message<SshMsgUnimplemented.Handler> {

    /** Packet sequence number */
    public final int packetSequenceNumber;

    private static final String TO_STRING_PREFIX;

    // Decodes the text used by toString()
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles every five characters: index 7 gives 7 % 5 = 2 and so key 69, while
            // index 10 wraps back to key 118.
            switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public SshMsgUnimplemented(int packetSequenceNumber) {
        this.packetSequenceNumber = packetSequenceNumber;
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
        // For a sequence number of 42 this returns the prefix followed by 42}.
        return TO_STRING_PREFIX + packetSequenceNumber + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUnimplemented message, MessageWriter<Message> writer);
    }
}
