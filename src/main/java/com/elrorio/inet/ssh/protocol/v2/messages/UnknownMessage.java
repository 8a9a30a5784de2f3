/*
 * Keeps a message that has no dedicated class, as its number and its payload bytes; accept hands
 * it to its Handler with the reply writer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Arrays;

public class UnknownMessage extends Message<UnknownMessage.Handler> {

    public final int code;
    /**
     * Stored as the same array the caller passed, so later changes to that array show in this
     * message.
     */
    public final byte[] data;

    public UnknownMessage(int code, byte[] data) {
        this.code = code;
        Preconditions.checkNotNull(data);
        this.data = data;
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
        return "UnknownMessage{code=" + code +
                ", data=" + Arrays.toString(data) +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(UnknownMessage message, MessageWriter<Message> writer);
    }
}
