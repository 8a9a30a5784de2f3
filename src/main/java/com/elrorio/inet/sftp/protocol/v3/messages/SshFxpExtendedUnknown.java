/*
 * Immutable extended request that keeps its type string and payload bytes uninterpreted, with the
 * request id held in SshFxpExtended. A handler can therefore inspect any extended type.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpExtendedUnknown extends SshFxpExtended<SshFxpExtendedUnknown.Handler> {
    public final String type;
    public final byte[] data;

    public SshFxpExtendedUnknown(int id, String type, byte[] data) {
        super(id);
        Preconditions.checkNotNull(type);
        this.type = type;
        Preconditions.checkNotNull(data);
        // Both type and data are required, and only the array reference is stored.
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedUnknown sshFxpExtendedUnknown, MessageWriter<Message> writer);
    }
}
