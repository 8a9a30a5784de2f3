/*
 * Encodes and decodes the authentication banner: the banner text as a UTF-8 string, followed by a
 * language tag as a US-ASCII string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthBannerCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The two fields use different StringCodec variants, UTF-8 for the text and US-ASCII for
        // the tag. Write keeps the same pairing and order.
        String message = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgUserAuthBanner(message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthBanner msg = (SshMsgUserAuthBanner) message;
        StringCodec.writeUtf8Value(msg.message, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }
}
