/*
 * Base for global-request messages that adds only a final wantReply flag, fixed by each subclass
 * constructor, and leaves the handler type open.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message.HandlerBase;

public abstract class SshMsgGlobalRequest<H extends Message.HandlerBase> extends Message<H> {

  public final boolean wantReply;

  public SshMsgGlobalRequest(boolean wantReply) {
    this.wantReply = wantReply;
  }
}
