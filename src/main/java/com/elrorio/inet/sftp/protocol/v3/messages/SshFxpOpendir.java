/*
 * Immutable request holding a request id and a required path string, dispatched to
 * SshFxpOpendir.Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpOpendir extends Message<SshFxpOpendir.Handler> {
    public final int id;
    public final String path;

    public SshFxpOpendir(int id, String path) {
        this.id = id;
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Overload resolution on this sends the message to the handler's SshFxpOpendir method.
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpOpendir sshFxpOpendir, MessageWriter<Message> writer);
    }
}
