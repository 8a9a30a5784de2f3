/*
 * Receives a RunCommand through runCommand, which may throw any checked exception.
 */
package com.elrorio.ftcl.commands.model;

public interface RunHandler {

    void runCommand(RunCommand command) throws Exception;
}
