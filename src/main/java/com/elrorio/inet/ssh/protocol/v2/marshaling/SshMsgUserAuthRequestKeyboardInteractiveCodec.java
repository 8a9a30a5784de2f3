/*
 * Serves as the MethodCodec for keyboard-interactive requests. It sees only the bytes after the
 * shared header and receives the username and service name already parsed.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The keyboard-interactive method (RFC 4256 section 3.1): language tag and submethods.
 */
public class SshMsgUserAuthRequestKeyboardInteractiveCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream in, String username, String serviceName) throws IOException {
        // The tag is consumed before the submethods list, in the same order that write uses.
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgUserAuthRequestKeyboardInteractive(username, serviceName, languageTag,
                NameListCodec.readUsAsciiValue(in));
    }

    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream out) throws IOException {
        // The cast fails with ClassCastException if the dispatcher passes any other request class.
        SshMsgUserAuthRequestKeyboardInteractive msg = (SshMsgUserAuthRequestKeyboardInteractive) message;
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
        NameListCodec.writeUsAsciiValue(msg.submethods, out);
    }
}
