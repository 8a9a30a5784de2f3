/*
 * Reads and writes the password method's fields that follow the common request header: a boolean
 * flag, the password, and a new password only when the flag is true. On read, the flag decides
 * which of the two message classes is built. On write, the message class decides the flag, so the
 * byte layout matches in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The password method (RFC 4252 section 8): a plain password, or the old and the new one.
 */
public class SshMsgUserAuthRequestPasswordCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream in, String username, String serviceName) throws IOException {
        // The flag is read first because it decides whether a second string follows the password.
        boolean change = BooleanCodec.readBoolean(in);
        String password = StringCodec.readUtf8Value(in);
        // When the flag is true, the new password is read after the old one, in the same order
        // that write emits them.
        return change
                ? new SshMsgUserAuthRequestNewPassword(username, serviceName, password, StringCodec.readUtf8Value(in))
                : new SshMsgUserAuthRequestPassword(username, serviceName, password);
    }

    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream out) throws IOException {
        if (message instanceof SshMsgUserAuthRequestNewPassword) {
            SshMsgUserAuthRequestNewPassword msg = (SshMsgUserAuthRequestNewPassword) message;
            BooleanCodec.writeBoolean(true, out);
            StringCodec.writeUtf8Value(msg.password, out);
            StringCodec.writeUtf8Value(msg.newPassword, out);
        } else {
            BooleanCodec.writeBoolean(false, out);
            // Any message that is not a new-password request is cast to the plain password class,
            // so another request type would throw ClassCastException here.
            StringCodec.writeUtf8Value(((SshMsgUserAuthRequestPassword) message).password, out);
        }
    }
}
