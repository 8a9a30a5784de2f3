/*
 * Callback that ConnectCommand.accept invokes, passing the data-free command itself.
 */
package com.elrorio.ftcl.commands.model;

public interface ConnectHandler {

    void connect(ConnectCommand command) throws Exception;
}
