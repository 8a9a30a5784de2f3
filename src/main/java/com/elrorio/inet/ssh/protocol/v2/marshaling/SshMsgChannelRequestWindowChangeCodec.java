/*
 * Handles the type-specific tail of a window-change channel request, which is four uint32 values.
 * The recipient channel comes in as a parameter, and only the four sizes are read from or written
 * to the stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestWindowChangeCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        // The fixed order is columns, rows, pixel width, pixel height, and write emits them in
        // exactly this order.
        int terminalCharactersWidth = Uint32Codec.readValue(in);
        int terminalRowsHeight = Uint32Codec.readValue(in);
        int terminalPixelsWidth = Uint32Codec.readValue(in);
        int terminalPixelsHeight = Uint32Codec.readValue(in);
        return new SshMsgChannelRequestWindowChange(recipientChannel, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        SshMsgChannelRequestWindowChange msg = (SshMsgChannelRequestWindowChange) message;
        Uint32Codec.writeValue(msg.terminalCharactersWidth, out);
        Uint32Codec.writeValue(msg.terminalRowsHeight, out);
        Uint32Codec.writeValue(msg.terminalPixelsWidth, out);
        // Swapping any two of these writes would silently exchange dimensions at the peer, since
        // all four have the same wire type.
        Uint32Codec.writeValue(msg.terminalPixelsHeight, out);
    }
}
