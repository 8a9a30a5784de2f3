/*
 * Immutable request to set attributes by path, holding a request id, a path and a FileAttributes
 * set. Null fields in the set mark attributes that were left out.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpSetStat extends Message<SshFxpSetStat.Handler> {
    public final int id;
    public final String path;
    public final FileAttributes attributes;

    public SshFxpSetStat(int id, String path, FileAttributes attributes) {
        this.id = id;
        Preconditions.checkNotNull(path);
        this.path = path;
        Preconditions.checkNotNull(attributes);
        // Only the attributes object itself is required. Which of its fields are filled can be
        // read through FileAttributeFlags.flagsFor.
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpSetStat sshFxpSetStat, MessageWriter<Message> writer);
    }
}
