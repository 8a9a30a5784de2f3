/*
 * Request to set attributes on an already open handle: it holds the request id, the handle bytes
 * and a FileAttributes. accept passes it to the Handler overload for this type, along with the
 * writer for the reply.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpFsetStat extends Message<SshFxpFsetStat.Handler> {
    public final int id;
    public final byte[] handle;
    public final FileAttributes attributes;

    /**
     * handle and attributes are null-checked and stored by reference. id is kept as a plain int.
     */
    public SshFxpFsetStat(int id, byte[] handle, FileAttributes attributes) {
        this.id = id;
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        Preconditions.checkNotNull(attributes);
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpFsetStat sshFxpFsetStat, MessageWriter<Message> writer);
    }
}
