/*
 * Handles the new-keys message as an empty payload: read consumes nothing and returns a fresh
 * message, and write emits no bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgNewKeysCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        return new SshMsgNewKeys();
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
    }
}
