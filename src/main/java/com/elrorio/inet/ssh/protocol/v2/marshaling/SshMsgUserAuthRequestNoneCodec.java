/*
 * Encodes and decodes the method-specific part of a none authentication request, which has no
 * fields beyond the username and service name the caller supplies.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;

import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthRequestNoneCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream in, String username, String serviceName) {
        return new SshMsgUserAuthRequestNone(username, serviceName);
    }

    /**
     * Writes nothing, because the none request carries no method-specific fields.
     */
    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream out) {
    }
}
