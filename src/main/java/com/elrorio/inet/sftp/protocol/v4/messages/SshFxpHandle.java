/*
 * Reply carrying the opaque handle bytes for a request id. accept passes it, with the writer, to
 * the Handler overload for this type.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpHandle extends Message<SshFxpHandle.Handler> {
    public final int id;
    public final byte[] handle;

    /**
     * The handle array is kept by reference, so its contents can still change through the caller's
     * copy.
     */
    public SshFxpHandle(int id, byte[] handle) {
        this.id = id;
        Preconditions.checkNotNull(handle);
        this.handle = handle;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpHandle sshFxpHandle, MessageWriter<Message> writer);
    }
}
