/*
 * Holds a block of bytes for a recipient channel and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Arrays;

public class SshMsgChannelData extends Message<SshMsgChannelData.Handler> {

    public final int recipientChannel;
    public final byte[] data;

    public SshMsgChannelData(int recipientChannel, byte[] data) {
        this.recipientChannel = recipientChannel;
        Preconditions.checkNotNull(data);
        // The array is kept as given, not copied, so the caller must not reuse it while this
        // message is live.
        this.data = data;
    }

    public SshMsgChannelData(int recipientChannel, byte[] data, int offset, int length) {
        // Copies the slice into a new array: offset 2 and length 3 take bytes 2 to 4 of the
        // source. A negative or out-of-range offset throws from copyOfRange, and later changes to
        // the source do not affect the copy.
        this(recipientChannel, Arrays.copyOfRange(data, offset, offset + length));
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
        // Shows only the byte count, so five bytes print as data=5, not their contents.
        return "SshMsgChannelData{recipientChannel=" + recipientChannel +
                ", data=" + data.length +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelData message, MessageWriter<Message> writer);
    }
}
