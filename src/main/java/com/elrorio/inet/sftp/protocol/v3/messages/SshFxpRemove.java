/*
 * Immutable request holding a request id and a required file name, dispatched to
 * SshFxpRemove.Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpRemove extends Message<SshFxpRemove.Handler> {
    public final int id;
    public final String filename;

    public SshFxpRemove(int id, String filename) {
        this.id = id;
        Preconditions.checkNotNull(filename);
        // Only null is rejected here; the file name's content, including an empty string, is left
        // for the handler to judge.
        this.filename = filename;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRemove sshFxpRemove, MessageWriter<Message> writer);
    }
}
