package com.elrorio.ftcl.commands.model;

/**
 * Receives PasswordCommand from its accept method; exceptions propagate to that caller.
 */
public interface PasswordHandler {

    void applyPassword(PasswordCommand command) throws Exception;
}
