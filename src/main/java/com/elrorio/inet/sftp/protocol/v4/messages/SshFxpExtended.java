/*
 * Common base for extended-request messages, holding just the request id; subclasses choose the
 * handler type.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.messages.Message.HandlerBase;

public abstract class SshFxpExtended<H extends HandlerBase> extends Message<H> {
	public final int id;
	
	public SshFxpExtended(int id) {
		this.id = id;
	}
}
