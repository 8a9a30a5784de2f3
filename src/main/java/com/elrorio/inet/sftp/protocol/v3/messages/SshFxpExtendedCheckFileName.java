/*
 * Immutable extended request naming a file, a list of hash algorithms, and a byte range with a
 * block size. It is dispatched to its own Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.List;

public class SshFxpExtendedCheckFileName extends SshFxpExtended<SshFxpExtendedCheckFileName.Handler> {
    public final String name;
    public final List<String> hashAlgorithmList;
    public final long startOffset;
    public final long length;
    public final int blockSize;

    public SshFxpExtendedCheckFileName(int id, String name, List<String> hashAlgorithmList, long startOffset, long length, int blockSize) {
        super(id);
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(hashAlgorithmList);
        // The list reference is kept as given, so its order and any later changes belong to the
        // caller.
        this.hashAlgorithmList = hashAlgorithmList;
        // startOffset, length and blockSize are stored with no range or sign check, so any
        // validation falls to the handler.
        this.startOffset = startOffset;
        this.length = length;
        this.blockSize = blockSize;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedCheckFileName sshFxpExtendedCheckFileName, MessageWriter<Message> writer);
    }
}
