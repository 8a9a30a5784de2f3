/*
 * Abstract base for authentication request messages, holding the username and service name that
 * all subclasses inherit; both are checked with Preconditions.checkNotNull in the constructor.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;

public abstract class SshMsgUserAuthRequest<H extends Message.HandlerBase> extends Message<H> {

    public final String username;

    public final String serviceName;

    public SshMsgUserAuthRequest(String username, String serviceName) {
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }
}
