/*
 * Callback that CountCommand.accept invokes, passing the integer-valued command itself.
 */
package com.elrorio.ftcl.commands.model;

public interface CountHandler {

    void applyCount(CountCommand command) throws Exception;
}
