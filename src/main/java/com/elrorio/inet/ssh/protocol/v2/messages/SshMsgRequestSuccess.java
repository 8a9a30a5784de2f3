/*
 * Wraps the payload of a successful global request as raw bytes and dispatches itself to its
 * Handler, with the reply writer, in accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Arrays;

public class SshMsgRequestSuccess extends Message<SshMsgRequestSuccess.Handler> {

    public final byte[] data;

    public SshMsgRequestSuccess(byte[] data) {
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
        // Arrays.toString prints each byte as a signed decimal, so bytes 0x01 and 0xFE appear as
        // [1, -2].
        return "SshMsgRequestSuccess{data=" + Arrays.toString(data) +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgRequestSuccess message, MessageWriter<Message> writer);
    }
}
