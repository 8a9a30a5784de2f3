/*
 * Represents a keyboard-interactive user authentication request: the inherited user and service
 * names plus a language tag and a list of submethod names. accept routes it to the Handler type
 * that handlerClass reports, passing the writer for the answer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.List;

public class SshMsgUserAuthRequestKeyboardInteractive extends SshMsgUserAuthRequest<SshMsgUserAuthRequestKeyboardInteractive.Handler> {

    public final String languageTag;
    /**
     * The list is kept as the caller's own object, not copied. An empty list is accepted, and
     * toString then shows [].
     */
    public final List<String> submethods;

    public SshMsgUserAuthRequestKeyboardInteractive(String username, String serviceName, String languageTag, List<String> submethods) {
        super(username, serviceName);
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
        Preconditions.checkNotNull(submethods);
        this.submethods = submethods;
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
        return "SshMsgUserAuthRequestKeyboardInteractive{username='" + username + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", languageTag='" + languageTag + '\'' +
                ", submethods=" + submethods +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthRequestKeyboardInteractive message, MessageWriter<Message> writer);
    }
}
