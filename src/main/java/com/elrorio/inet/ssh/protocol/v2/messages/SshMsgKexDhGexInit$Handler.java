/*
 * Callback contract for SshMsgKexDhGexInit: its accept calls handle with the message and the
 * writer it received.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message.HandlerBase;
import com.elrorio.util.address.channel.MessageWriter;

public interface SshMsgKexDhGexInit$Handler extends Message.HandlerBase {
  void handle(SshMsgKexDhGexInit init, MessageWriter<Message> messageWriter);
}
