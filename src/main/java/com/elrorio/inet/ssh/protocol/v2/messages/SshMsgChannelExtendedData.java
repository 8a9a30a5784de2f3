/*
 * Holds typed extra bytes for a recipient channel and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Arrays;

public class SshMsgChannelExtendedData extends Message<SshMsgChannelExtendedData.Handler> {

    public final int recipientChannel;
    public final int dataTypeCode;
    public final byte[] data;

    public SshMsgChannelExtendedData(int recipientChannel, int dataTypeCode, byte[] data) {
        this.recipientChannel = recipientChannel;
        // The code is stored as a raw int rather than a DataType, so any value is accepted;
        // DataType.SSH_EXTENDED_DATA_STDERR.code gives 1.
        this.dataTypeCode = dataTypeCode;
        Preconditions.checkNotNull(data);
        // The array is kept as given, not copied.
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
        // Only the byte count of data is printed, never the bytes themselves.
        return "SshMsgChannelExtendedData{recipientChannel=" + recipientChannel +
                ", dataTypeCode=" + dataTypeCode +
                ", data=" + data.length +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        /**
         * This is the only method a handler must provide for this message.
         */
        void handle(SshMsgChannelExtendedData message, MessageWriter<Message> writer);
    }
}
