package com.elrorio.ftcl.commands.model;

/**
 * Receives HostnameCommand from its accept method; exceptions propagate to that caller.
 */
public interface HostnameHandler {

    void applyHostname(HostnameCommand command) throws Exception;
}
