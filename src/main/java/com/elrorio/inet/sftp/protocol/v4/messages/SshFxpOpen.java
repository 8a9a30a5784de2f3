/*
 * Open request carrying the filename, the open flags and the initial attributes. accept hands it
 * to the Open Handler overload, along with the writer the reply goes through.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpOpen extends Message<SshFxpOpen.Handler> {
    public final int id;
    public final String filename;
    public final FileOpenFlags flags;
    public final FileAttributes attributes;

    /**
     * filename, flags and attributes are each passed to checkNotNull. The id is kept as a plain
     * int, so duplicate ids are not detected here.
     */
    public SshFxpOpen(int id, String filename, FileOpenFlags flags, FileAttributes attributes) {
        this.id = id;
        Preconditions.checkNotNull(filename);
        this.filename = filename;
        Preconditions.checkNotNull(flags);
        this.flags = flags;
        Preconditions.checkNotNull(attributes);
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpOpen sshFxpOpen, MessageWriter<Message> writer);
    }
}
