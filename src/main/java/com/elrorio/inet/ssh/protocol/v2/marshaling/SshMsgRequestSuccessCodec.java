/*
 * Carries the request-success payload as raw bytes: read takes every remaining byte of the stream,
 * and write copies those bytes back unchanged.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestSuccess;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgRequestSuccessCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // No structure is parsed, so an empty remainder gives an empty array.
        byte[] data = in.readAllBytes();
        return new SshMsgRequestSuccess(data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgRequestSuccess msg = (SshMsgRequestSuccess) message;
        out.write(msg.data);
    }
}
