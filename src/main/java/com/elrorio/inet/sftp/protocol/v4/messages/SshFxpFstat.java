/*
 * Request for the attributes of an open handle. flags is an int bit set that goes through
 * unchecked. accept dispatches it to the matching Handler.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpFstat extends Message<SshFxpFstat.Handler> {
    public final int id;
    public final byte[] handle;
    public final int flags;

    /**
     * Only handle is null-checked. Any flags value, zero included, is stored as given.
     */
    public SshFxpFstat(int id, byte[] handle, int flags) {
        this.id = id;
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.flags = flags;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpFstat sshFxpFstat, MessageWriter<Message> writer);
    }
}
