/*
 * Asks for a terminal on a channel, giving the terminal name, its size in characters and in
 * pixels, and a list of modes, and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.util.List;

public class SshMsgChannelRequestPtyReq extends SshMsgChannelRequest<SshMsgChannelRequestPtyReq.Handler> {

    public final String terminalEnvironmentVariable;
    /**
     * The four sizes are stored as given, with no range check; zero or a negative value is
     * accepted.
     */
    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;
    public final List<TerminalMode> terminalModes;

    public SshMsgChannelRequestPtyReq(int recipientChannel, boolean wantReply, String terminalEnvironmentVariable, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight, List<TerminalMode> terminalModes) {
        super(recipientChannel, wantReply);
        // The terminal name is checked for null before being stored.
        Preconditions.checkNotNull(terminalEnvironmentVariable);
        this.terminalEnvironmentVariable = terminalEnvironmentVariable;
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
        Preconditions.checkNotNull(terminalModes);
        // The list is kept as given, not copied, so later changes by the caller show up here and
        // in toString.
        this.terminalModes = terminalModes;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Dispatches to the handler with the writer unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // The modes print through the list's own toString, one entry per mode.
        return "SshMsgChannelRequestPtyReq{recipientChannel=" + recipientChannel +
                ", wantReply=" + wantReply +
                ", terminalEnvironmentVariable='" + terminalEnvironmentVariable + '\'' +
                ", terminalCharactersWidth=" + terminalCharactersWidth +
                ", terminalRowsHeight=" + terminalRowsHeight +
                ", terminalPixelsWidth=" + terminalPixelsWidth +
                ", terminalPixelsHeight=" + terminalPixelsHeight +
                ", terminalModes=" + terminalModes +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestPtyReq message, MessageWriter<Message> writer);
    }
}
