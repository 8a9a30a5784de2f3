/*
 * Client side of one SSH key exchange method: given a message channel, session state and a host
 * key checker, it produces a KeyExchangeResult.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.util.address.channel.MessageChannel;

public interface ClientKeyExchange {

  KeyExchangeResult exchangeKeys(MessageChannel<Message> channel, ClientSession session, HostKeyVerificationService hostKeyService) throws Exception;

}
