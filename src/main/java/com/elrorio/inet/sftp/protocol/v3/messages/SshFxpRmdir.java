/*
 * Immutable request holding a request id and a required path string, dispatched to
 * SshFxpRmdir.Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpRmdir extends Message<SshFxpRmdir.Handler> {
    public final int id;
    public final String path;

    public SshFxpRmdir(int id, String path) {
        this.id = id;
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Calling handle with this picks the SshFxpRmdir overload, so the handler needs no cast.
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRmdir sshFxpRmdir, MessageWriter<Message> writer);
    }
}
