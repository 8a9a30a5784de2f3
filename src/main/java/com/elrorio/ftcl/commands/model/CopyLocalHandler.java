/*
 * Callback that CopyLocalCommand.accept invokes, passing the source-and-target command.
 */
package com.elrorio.ftcl.commands.model;

public interface CopyLocalHandler {

    void copyLocal(CopyLocalCommand command) throws Exception;
}
