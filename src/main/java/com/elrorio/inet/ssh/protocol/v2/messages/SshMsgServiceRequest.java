/*
 * Holds a final serviceName String, passed to Preconditions.checkNotNull in the String
 * constructor. It can also be built from a ServiceType, whose name field the second constructor
 * passes on. accept hands the message and a MessageWriter<Message> to the nested Handler, and
 * handlerClass names that interface. toString prints an unmasked prefix, the name, a quote and a
 * closing brace.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.util.Preconditions;

public class SshMsgServiceRequest extends Message<SshMsgServiceRequest.Handler> {

    public final String serviceName;

    // Text used by toString, stored XOR-masked with a five-value key
    private static final String TO_STRING_PREFIX;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo 5: i = 2 and i = 7 both use 115.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The interned prefix is built once per class load and shared by every toString call.
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * The ServiceType constructor also ends here, so every instance has passed this check.
     */
    public SshMsgServiceRequest(String serviceName) {
        Preconditions.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }

    public SshMsgServiceRequest(ServiceType type) {
        // Reading type.name on a null type throws NullPointerException before delegation happens.
        this(type.name);
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // The static type of this selects the SshMsgServiceRequest handle overload, and the writer
        // is handed on as received.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Evaluation is left to right, so both chars are appended to a String rather than summed
        // as numbers. A name xyz yields the prefix followed by xyz'}.
        return  TO_STRING_PREFIX + serviceName + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgServiceRequest message, MessageWriter<Message> writer);
    }

}
