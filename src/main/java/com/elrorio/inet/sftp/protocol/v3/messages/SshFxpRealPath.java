/*
 * Immutable request holding a request id and a required path string, dispatched to
 * SshFxpRealPath.Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpRealPath extends Message<SshFxpRealPath.Handler> {
    public final int id;
    public final String path;

    public SshFxpRealPath(int id, String path) {
        this.id = id;
        Preconditions.checkNotNull(path);
        // Only null is rejected, so an empty path string passes the check.
        this.path = path;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRealPath sshFxpRealPath, MessageWriter<Message> writer);
    }
}
