/*
 * Lstat request naming a path, with an int flags bit set. accept sends it to the Lstat Handler
 * overload with the writer.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpLstat extends Message<SshFxpLstat.Handler> {
    public final int id;
    public final String path;
    public final int flags;

    /**
     * Only path is null-checked. An empty path and any flags value are stored unchanged.
     */
    public SshFxpLstat(int id, String path, int flags) {
        this.id = id;
        Preconditions.checkNotNull(path);
        this.path = path;
        this.flags = flags;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpLstat sshFxpLstat, MessageWriter<Message> writer);
    }
}
