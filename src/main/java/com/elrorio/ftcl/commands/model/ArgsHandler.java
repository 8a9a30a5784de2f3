/*
 * Callback that ArgsCommand.accept invokes with itself once the handler is cast.
 */
package com.elrorio.ftcl.commands.model;

public interface ArgsHandler {

    void applyArgs(ArgsCommand command) throws Exception;
}
