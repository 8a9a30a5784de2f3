/*
 * Callback that DebugModeCommand.accept invokes, passing the boolean-valued command itself.
 */
package com.elrorio.ftcl.commands.model;

public interface DebugModeHandler {

    void applyDebugMode(DebugModeCommand command) throws Exception;
}
