/*
 * Holds a single final BigInteger e, passed to Preconditions.checkNotNull before it is stored. A
 * caller passes an implementation of the nested Handler interface to accept, which calls back the
 * handle overload for this type along with the writer. handlerClass reports that interface.
 * toString joins an unmasked prefix, e and a closing brace.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.util.Preconditions;

import java.math.BigInteger;

public class SshMsgKexDhInit extends Message<SshMsgKexDhInit.Handler> {

    public final BigInteger e;

    // Text used by toString, stored XOR-masked with a five-value key
    private static final String TO_STRING_PREFIX;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the character's position modulo 5, so the five values repeat
            // along the text: index 7 gives 7 % 5 = 2 and uses 75.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 18;
                    break;
            }
            // XOR with the same key undoes itself, so applying it again restores each masked char
            // in place.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal text share one pooled String instance.
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public SshMsgKexDhInit(BigInteger e) {
        Preconditions.checkNotNull(e);
        this.e = e;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // The static type of this selects the handle overload for this message, and the writer is
        // handed on as received.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Concatenating a BigInteger uses its toString, which gives decimal digits.
        return TO_STRING_PREFIX + e +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhInit message, MessageWriter<Message> writer);
    }

}
