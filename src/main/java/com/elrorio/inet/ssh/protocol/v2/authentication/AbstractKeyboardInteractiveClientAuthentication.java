/*
 * Runs the keyboard-interactive exchange. applyTo registers the shared and method-specific
 * messages and sends the request with an empty language and no submethods. It then answers each
 * info request with the responses a subclass supplies, until the server sends something else,
 * which must be success. Banners that arrive between rounds are absorbed by receive.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * <code>keyboard-interactive</code> SSH client authentication (RFC 4256): the responses to each info request come
 * from {@link #responsesFor(String, String, List)}.
 */
public abstract class AbstractKeyboardInteractiveClientAuthentication extends AbstractClientAuthentication {

    protected final String username;

    protected AbstractKeyboardInteractiveClientAuthentication(MessageCodec.EntryProvider codecEntryProvider,
                                                              String username) {
        super(codecEntryProvider);
        Preconditions.checkNotNull(username);
        this.username = username;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // Codec entries are set before the first write, so the request can be encoded and the info
        // requests decoded.
        init(connection);
        connection.write(new SshMsgUserAuthRequestKeyboardInteractive(username, serviceName, "",
            Collections.<String>emptyList()));
        Message message = receive(connection);
        // A server may send any number of info requests. Each one gets one response message, built
        // from its name, instruction and prompts, and the loop ends on the first reply that is not
        // an info request.
        while (message instanceof SshMsgUserAuthInfoRequest) {
            SshMsgUserAuthInfoRequest request = (SshMsgUserAuthInfoRequest) message;
            connection.write(new SshMsgUserAuthInfoResponse(
                responsesFor(request.name, request.instruction, request.prompts)));
            message = receive(connection);
        }
        assertSuccess(message);
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        codecEntryProvider.setup(connection.session().messageCodec);
    }

    protected abstract List<String> responsesFor(String name, String instruction,
                                                 List<UserAuthInfoRequestPrompt> prompts) throws Exception;
}
