/*
 * Carries a debug text, a language tag and the alwaysDisplay flag, and dispatches itself to its
 * Handler with the reply writer in accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgDebug extends Message<SshMsgDebug.Handler> {

    public final boolean alwaysDisplay;
    public final String message;
    public final String languageTag;

    /**
     * Both strings are null-checked before being stored, so toString and handlers can read them
     * without null tests; the boolean needs no check.
     */
    public SshMsgDebug(boolean alwaysDisplay, String message, String languageTag) {
        this.alwaysDisplay = alwaysDisplay;
        Preconditions.checkNotNull(message);
        this.message = message;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgDebug{alwaysDisplay=" + alwaysDisplay +
                ", message='" + message + '\'' +
                ", languageTag='" + languageTag + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgDebug message, MessageWriter<Message> writer);
    }
}
