/*
 * Holds a final serviceName String, passed to Preconditions.checkNotNull in the String
 * constructor. The ServiceType constructor reads type.name and delegates to it. accept passes the
 * message and writer to the nested Handler, and handlerClass names that interface. toString wraps
 * the name between an unmasked prefix and a quote and closing brace.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.util.Preconditions;

public class SshMsgServiceAccept extends Message<SshMsgServiceAccept.Handler> {

    public final String serviceName;

    // Text used by toString, stored XOR-masked with a five-value key
    private static final String TO_STRING_PREFIX;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5: i = 5 wraps back to case 0 and key 75.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * All construction goes through here, so serviceName is set only after this check.
     */
    public SshMsgServiceAccept(String serviceName) {
        Preconditions.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * type.name is read before delegating, so a null type throws NullPointerException before the
     * String constructor's check is reached.
     */
    public SshMsgServiceAccept(ServiceType type) {
        this(type.name);
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter writer) {

        // The writer's declared type here is raw MessageWriter, and handle is declared to take the
        // same type.
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgServiceAccept message, MessageWriter writer);
    }

    @Override
    public String toString() {
        // The expression is evaluated left to right, so each char is appended to an already built
        // String rather than added numerically. A name abc yields the prefix followed by abc'}.
        return  TO_STRING_PREFIX + serviceName + '\'' + '}';
    }

}
