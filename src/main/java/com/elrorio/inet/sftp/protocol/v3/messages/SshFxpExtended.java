/*
 * Abstract base that gives each extended request a request id, leaving the payload and handler
 * type to subclasses.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;

public abstract class SshFxpExtended<H extends Message.HandlerBase> extends Message<H> {
    public final int id;

    public SshFxpExtended(int id) {
        this.id = id;
    }
}
