package com.elrorio.ftcl.commands.model;

/**
 * Receives RawFtpCommand from its accept method; exceptions propagate to that caller.
 */
public interface RawFtpCommandHandler {

    void issueRawCommand(RawFtpCommand command) throws Exception;
}
