/*
 * Reads and writes the channel-open confirmation payload as four uint32 fields in a fixed order:
 * recipient channel, sender channel, initial window size and maximum packet size. There is no
 * per-type part, so this codec needs no registry of entries.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenConfirmationCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {

        int recipientChannel = Uint32Codec.readValue(in);
        int senderChannel = Uint32Codec.readValue(in);
        // The window size is the only field read as a long, and write hands the same field back to
        // Uint32Codec.
        long initialWindowSize = Uint32Codec.readLongValue(in);
        int maxPacketSize = Uint32Codec.readValue(in);

        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize);

    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {

        // Throws ClassCastException if given any other Message type.
        SshMsgChannelOpenConfirmation msg = (SshMsgChannelOpenConfirmation) message;

        Uint32Codec.writeValue(msg.recipientChannel, out);
        Uint32Codec.writeValue(msg.senderChannel, out);
        Uint32Codec.writeValue(msg.initialWindowSize, out);
        Uint32Codec.writeValue(msg.maxPacketSize, out);

    }

}
