/*
 * Encodes and decodes the service-request message, whose only field is the service name as a
 * US-ASCII string through StringCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgServiceRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The name goes into the message as read, and no check against a list of services is made
        // in this codec.
        String serviceName = StringCodec.readUsAsciiValue(in);
        return new SshMsgServiceRequest(serviceName);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgServiceRequest msg = (SshMsgServiceRequest) message;
        StringCodec.writeUsAsciiValue(msg.serviceName, out);
    }
}
