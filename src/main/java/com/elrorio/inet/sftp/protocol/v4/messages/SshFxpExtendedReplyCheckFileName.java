/*
 * Reply to a check-file request: it names the hash algorithm used and carries the hash bytes.
 * accept sends it to the Handler overload for this type.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpExtendedReplyCheckFileName extends SshFxpExtendedReply<SshFxpExtendedReplyCheckFileName.Handler> {
    public final String hashAlgorithmUsed;
    public final byte[] data;

    /**
     * Both references go to checkNotNull. The data array is stored without copying, so the caller
     * must not reuse the array afterwards.
     */
    public SshFxpExtendedReplyCheckFileName(int id, String hashAlgorithmUsed, byte[] data) {
        super(id);
        Preconditions.checkNotNull(hashAlgorithmUsed);
        this.hashAlgorithmUsed = hashAlgorithmUsed;
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedReplyCheckFileName sshFxpExtendedReplyCheckFileName, MessageWriter<Message> writer);
    }
}
