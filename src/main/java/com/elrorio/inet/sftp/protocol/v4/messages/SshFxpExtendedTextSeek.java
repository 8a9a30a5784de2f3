/*
 * Extended request to move within an open handle to a given line number. accept dispatches it to
 * the Handler overload for this type.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpExtendedTextSeek extends SshFxpExtended<SshFxpExtendedTextSeek.Handler> {
    public final byte[] handle;
    public final long lineNumber;

    /**
     * The handle array is null-checked and stored by reference. lineNumber is a long that is not
     * range-checked, so negative values are accepted here.
     */
    public SshFxpExtendedTextSeek(int id, byte[] handle, long lineNumber) {
        super(id);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.lineNumber = lineNumber;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedTextSeek sshFxpExtendedTextSeek, MessageWriter<Message> writer);
    }
}
