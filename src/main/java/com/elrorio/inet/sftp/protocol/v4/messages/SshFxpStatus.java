/*
 * Status reply holding a numeric code, a message text and a language tag for a request id. accept
 * dispatches it to the Status Handler overload.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpStatus extends Message<SshFxpStatus.Handler> {
    public final int id;
    public final int code;
    public final String message;
    public final String languageTag;

    /**
     * message and languageTag must both be non-null, but either may be an empty string. code is
     * not checked against any range.
     */
    public SshFxpStatus(int id, int code, String message, String languageTag) {
        this.id = id;
        this.code = code;
        Preconditions.checkNotNull(message);
        this.message = message;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpStatus sshFxpStatus, MessageWriter<Message> writer);
    }
}
