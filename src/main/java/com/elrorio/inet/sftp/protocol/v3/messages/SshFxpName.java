/*
 * Immutable reply listing name entries for a request id, dispatched through accept to
 * SshFxpName.Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpName extends Message<SshFxpName.Handler> {
    public final int id;
    public final NameEntry[] entries;

    public SshFxpName(int id, NameEntry[] entries) {
        this.id = id;
        // Only the array is checked against null; its elements are not, and an empty array is
        // accepted.
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpName sshFxpName, MessageWriter<Message> writer);
    }
}
