/*
 * Holds a channel request whose type is kept only as a string, together with its remaining payload
 * as raw bytes. It routes itself to a Handler by double dispatch: handlerClass names the Handler
 * interface, and accept calls that handler's handle with this message and the writer for replies.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Arrays;

public class SshMsgChannelRequestUnknown extends SshMsgChannelRequest<SshMsgChannelRequestUnknown.Handler> {

    public final String requestType;
    /**
     * The request's payload bytes, kept as the same array the constructor received rather than a
     * copy.
     */
    public final byte[] data;

    public SshMsgChannelRequestUnknown(int recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(recipientChannel, wantReply);
        Preconditions.checkNotNull(requestType);
        this.requestType = requestType;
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
        return "SshMsgChannelRequestUnknown{recipientChannel=" + recipientChannel +
                ", requestType='" + requestType + '\'' +
                ", wantReply=" + wantReply +
                ", data=" + Arrays.toString(data) +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestUnknown message, MessageWriter<Message> writer);
    }
}
