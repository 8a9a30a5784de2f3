package com.elrorio.inet.scp.protocol.messages;

/**
 * A message of the SCP protocol: a command line or a control line.
 */
public abstract class Message {
}
