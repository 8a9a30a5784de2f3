/*
 * Callback that ConnectionTimeoutCommand.accept invokes, passing the command to evaluate.
 */
package com.elrorio.ftcl.commands.model;

public interface ConnectionTimeoutHandler {

    void applyConnectionTimeout(ConnectionTimeoutCommand command) throws Exception;
}
