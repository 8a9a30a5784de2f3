/*
 * Handles the type-specific tail of a signal channel request, which is one US-ASCII SSH string
 * holding the signal name. The recipient channel comes in as a parameter.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestSignalCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        String signalName = StringCodec.readUsAsciiValue(in);
        return new SshMsgChannelRequestSignal(recipientChannel, signalName);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        SshMsgChannelRequestSignal msg = (SshMsgChannelRequestSignal) message;
        // Only SshMsgChannelRequestSignal is accepted; the cast fails on any other request.
        StringCodec.writeUsAsciiValue(msg.signalName, out);
    }
}
