/*
 * Immutable init message holding a version number and a map of extension names to values. Unlike
 * the request types, it has no request id.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.Map;

public class SshFxpInit extends Message<SshFxpInit.Handler> {
    public final int version;
    public final Map<String, String> extensionData;

    public SshFxpInit(int version, Map<String, String> extensionData) {
        this.version = version;
        Preconditions.checkNotNull(extensionData);
        // The map must be non-null, and an empty map means no extensions. It is stored exactly as
        // given.
        this.extensionData = extensionData;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpInit sshFxpInit, MessageWriter<Message> writer);
    }
}
