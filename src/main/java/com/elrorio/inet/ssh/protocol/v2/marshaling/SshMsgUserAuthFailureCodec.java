/*
 * Encodes and decodes the authentication-failure message: a US-ASCII name-list of the methods that
 * can continue, followed by a partial-success boolean.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshMsgUserAuthFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The list comes first on the wire, so it is read before the boolean, and write follows
        // the same order.
        List<String> authenticationsThatCanContinue = NameListCodec.readUsAsciiValue(in);
        boolean partialSuccess = BooleanCodec.readBoolean(in);
        return new SshMsgUserAuthFailure(authenticationsThatCanContinue, partialSuccess);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthFailure msg = (SshMsgUserAuthFailure) message;
        NameListCodec.writeUsAsciiValue(msg.authenticationsThatCanContinue, out);
        // The flag goes out through BooleanCodec right after the list, and nothing is written
        // after it.
        BooleanCodec.writeBoolean(msg.partialSuccess, out);
    }
}
