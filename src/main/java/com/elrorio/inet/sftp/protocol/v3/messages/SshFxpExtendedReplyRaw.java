/*
 * Immutable extended reply that carries its payload as uninterpreted bytes, alongside the request
 * id held in the base class.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpExtendedReplyRaw extends SshFxpExtendedReply<SshFxpExtendedReplyRaw.Handler> {
    public final byte[] data;

    public SshFxpExtendedReplyRaw(int id, byte[] data) {
        super(id);
        Preconditions.checkNotNull(data);
        // The array is stored by reference, so the message shares the caller's bytes.
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedReplyRaw sshFxpExtendedReplyRaw, MessageWriter<Message> writer);
    }
}
