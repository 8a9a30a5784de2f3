/*
 * Encodes and decodes the password-change request: a UTF-8 prompt followed by a US-ASCII language
 * tag, both through StringCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthPasswdChangeReqCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The prompt is read before the tag and written in the same order. The two fields use
        // different string variants, so swapping them would change how each one is decoded.
        String prompt = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgUserAuthPasswdChangeReq(prompt, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthPasswdChangeReq msg = (SshMsgUserAuthPasswdChangeReq) message;
        StringCodec.writeUtf8Value(msg.prompt, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }
}
