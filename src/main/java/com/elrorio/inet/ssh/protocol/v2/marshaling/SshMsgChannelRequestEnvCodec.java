/*
 * Handles the type-specific tail of an env channel request: the variable name, then its value,
 * each as a UTF-8 SSH string. The recipient channel and want-reply flag come in as parameters, so
 * read consumes only the two strings and write emits only them.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestEnvCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        String name = StringCodec.readUtf8Value(in);
        String value = StringCodec.readUtf8Value(in);
        return new SshMsgChannelRequestEnv(recipientChannel, wantReply, name, value);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        SshMsgChannelRequestEnv msg = (SshMsgChannelRequestEnv) message;
        // Name before value, the same order read expects.
        StringCodec.writeUtf8Value(msg.name, out);
        StringCodec.writeUtf8Value(msg.value, out);
    }
}
