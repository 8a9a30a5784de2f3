/*
 * Read request for up to length bytes at offset within an open handle. accept sends it to the Read
 * Handler overload.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpRead extends Message<SshFxpRead.Handler> {
    public final int id;
    public final byte[] handle;
    public final long offset;
    public final int length;

    /**
     * offset and length are stored unchecked, so negative or zero values reach the handler as
     * given. Only handle is null-checked.
     */
    public SshFxpRead(int id, byte[] handle, long offset, int length) {
        this.id = id;
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRead sshFxpRead, MessageWriter<Message> writer);
    }
}
