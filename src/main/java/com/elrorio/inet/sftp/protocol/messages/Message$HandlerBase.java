package com.elrorio.inet.sftp.protocol.messages;

/**
 * Sftp protocol message handler base interface.
 */
public interface Message$HandlerBase {
}
