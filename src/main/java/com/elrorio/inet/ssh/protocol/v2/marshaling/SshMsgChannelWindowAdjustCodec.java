/*
 * Encodes and decodes the SSH_MSG_CHANNEL_WINDOW_ADJUST body: a uint32 recipient channel and a
 * uint32 count of bytes to add to the window. The message number byte is not handled here.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelWindowAdjustCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int recipientChannel = Uint32Codec.readValue(in);
        // Read with the long variant of the uint32 reader, so bytesToAdd is held as a long while
        // the channel number is an int.
        long bytesToAdd = Uint32Codec.readLongValue(in);
        return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgChannelWindowAdjust msg = (SshMsgChannelWindowAdjust) message;
        Uint32Codec.writeValue(msg.recipientChannel, out);
        // Written back through the uint32 codec, in the same order as read: channel, then byte
        // count.
        Uint32Codec.writeValue(msg.bytesToAdd, out);
    }
}
