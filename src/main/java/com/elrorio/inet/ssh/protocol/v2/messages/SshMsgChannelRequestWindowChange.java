/*
 * Carries new terminal dimensions for a channel, in character columns and rows and in pixels, as
 * four plain ints with no range checks. Like the other messages, it names its Handler through
 * handlerClass and, in accept, hands itself and the reply writer to that handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestWindowChange extends SshMsgChannelRequest<SshMsgChannelRequestWindowChange.Handler> {

    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;

    public SshMsgChannelRequestWindowChange(int recipientChannel, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight) {
        // The reply flag is fixed to false, and no constructor argument can set it.
        super(recipientChannel, false);
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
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
        // All four sizes appear under their own field names, so an 80x24 terminal at 640x480
        // pixels shows each number separately.
        return "SshMsgChannelRequestWindowChange{recipientChannel=" + recipientChannel +
                ", terminalCharactersWidth=" + terminalCharactersWidth +
                ", terminalRowsHeight=" + terminalRowsHeight +
                ", terminalPixelsWidth=" + terminalPixelsWidth +
                ", terminalPixelsHeight=" + terminalPixelsHeight +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestWindowChange message, MessageWriter<Message> writer);
    }
}
