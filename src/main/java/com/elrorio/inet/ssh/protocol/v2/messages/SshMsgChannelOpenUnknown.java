/*
 * Opens a channel of a type given only as a string, keeping an opaque byte array beside the common
 * open fields, and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Arrays;

public class SshMsgChannelOpenUnknown extends SshMsgChannelOpen<SshMsgChannelOpenUnknown.Handler> {

    public final String channelType;
    public final byte[] data;

    /**
     * The channel type comes first in this constructor, before the common open fields.
     */
    public SshMsgChannelOpenUnknown(String channelType, int senderChannel, long initialWindowSize, int maxPacketSize, byte[] data) {
        super(senderChannel, initialWindowSize, maxPacketSize);
        Preconditions.checkNotNull(channelType);
        this.channelType = channelType;
        Preconditions.checkNotNull(data);
        // The array is kept as given, not copied.
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Unlike the data messages, this prints every byte of data.
        return "SshMsgChannelOpenUnknown{channelType='" + channelType + '\'' +
                ", senderChannel=" + senderChannel +
                ", initialWindowSize=" + initialWindowSize +
                ", maxPacketSize=" + maxPacketSize +
                ", data=" + Arrays.toString(data) +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelOpenUnknown message, MessageWriter<Message> writer);
    }
}
