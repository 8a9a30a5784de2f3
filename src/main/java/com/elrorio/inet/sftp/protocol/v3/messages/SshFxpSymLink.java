/*
 * Immutable symbolic link request with a request id, a link path and a target path, both paths
 * required. SshFxpSymLinkCodec reads and writes them in that order.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpSymLink extends Message<SshFxpSymLink.Handler> {
    public final int id;
    public final String linkPath;
    public final String targetPath;

    public SshFxpSymLink(int id, String linkPath, String targetPath) {
        this.id = id;
        Preconditions.checkNotNull(linkPath);
        this.linkPath = linkPath;
        Preconditions.checkNotNull(targetPath);
        this.targetPath = targetPath;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // accept routes this to the SshFxpSymLink overload of handle, passing the writer along
        // unchanged.
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpSymLink sshFxpSymLink, MessageWriter<Message> writer);
    }
}
