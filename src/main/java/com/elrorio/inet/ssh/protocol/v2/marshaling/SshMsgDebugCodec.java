/*
 * Encodes and decodes the SSH_MSG_DEBUG body: a boolean always-display flag, a UTF-8 message, then
 * a US-ASCII language tag, read and written in that order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDebugCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        boolean alwaysDisplay = BooleanCodec.readBoolean(in);
        String message = StringCodec.readUtf8Value(in);
        // The language tag is decoded as US-ASCII while the message text is UTF-8. write uses the
        // same charset for each field, so a round trip keeps both.
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgDebug(alwaysDisplay, message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgDebug msg = (SshMsgDebug) message;
        BooleanCodec.writeBoolean(msg.alwaysDisplay, out);
        StringCodec.writeUtf8Value(msg.message, out);
        // Only SshMsgDebug is accepted; the cast above fails on any other message.
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }
}
