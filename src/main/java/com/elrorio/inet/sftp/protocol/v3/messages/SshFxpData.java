/*
 * Immutable data reply holding a request id and a required byte array, handed to its handler
 * through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpData extends Message<SshFxpData.Handler> {
    public final int id;
    public final byte[] data;

    public SshFxpData(int id, byte[] data) {
        this.id = id;
        Preconditions.checkNotNull(data);
        // No copy is made, so the message shares the caller's array.
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpData sshFxpData, MessageWriter<Message> writer);
    }
}
