/*
 * Encodes and decodes the keyboard-interactive info response: a uint32 count followed by that many
 * UTF-8 response strings.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SSH_MSG_USERAUTH_INFO_RESPONSE (RFC 4256 section 3.4).
 */
public class SshMsgUserAuthInfoResponseCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // Responses are read in order into a new list. A count of zero gives an empty list, and
        // nothing more is read.
        int count = Uint32Codec.readValue(in);
        List<String> responses = new ArrayList<>();
        for (int i = 0; i < count; i++)
            responses.add(StringCodec.readUtf8Value(in));
        return new SshMsgUserAuthInfoResponse(responses);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthInfoResponse msg = (SshMsgUserAuthInfoResponse) message;
        // Writing the size first keeps the count in step with the strings that follow.
        Uint32Codec.writeValue(msg.responses.size(), out);
        for (String response : msg.responses)
            StringCodec.writeUtf8Value(response, out);
    }
}
