/*
 * Request to rename oldPath to newPath. accept dispatches it to the matching Handler, together
 * with the writer.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpRename extends Message<SshFxpRename.Handler> {
    public final int id;
    public final String oldPath;
    public final String newPath;

    /**
     * Both paths are null-checked in argument order. Identical old and new paths are not rejected
     * here.
     */
    public SshFxpRename(int id, String oldPath, String newPath) {
        this.id = id;
        Preconditions.checkNotNull(oldPath);
        this.oldPath = oldPath;
        Preconditions.checkNotNull(newPath);
        this.newPath = newPath;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRename sshFxpRename, MessageWriter<Message> writer);
    }
}
