package com.elrorio.ftcl.commands.model;

/**
 * Receives RenameLocalCommand from its accept method; exceptions propagate to that caller.
 */
public interface RenameLocalHandler {

    void renameLocal(RenameLocalCommand command) throws Exception;
}
