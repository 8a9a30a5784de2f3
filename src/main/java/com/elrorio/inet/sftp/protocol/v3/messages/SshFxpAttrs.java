/*
 * Immutable reply carrying a request id and a required FileAttributes set, delivered to its
 * handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpAttrs extends Message<SshFxpAttrs.Handler> {
    public final int id;
    public final FileAttributes attributes;

    public SshFxpAttrs(int id, FileAttributes attributes) {
        this.id = id;
        Preconditions.checkNotNull(attributes);
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Calling handle with this selects the SshFxpAttrs overload, so handlers get the concrete
        // type without a cast. The writer is passed through unchanged.
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpAttrs sshFxpAttrs, MessageWriter<Message> writer);
    }
}
