package com.elrorio.inet.transfer.protocol.messages;

/**
 * A control-channel message of the AFTP protocol.
 */
public abstract class AftpMessage {

}
