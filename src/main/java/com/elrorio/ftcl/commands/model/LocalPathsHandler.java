package com.elrorio.ftcl.commands.model;

/**
 * Receives LocalPathsCommand from its accept method; exceptions propagate to that caller.
 */
public interface LocalPathsHandler {

    void applyLocalPaths(LocalPathsCommand command) throws Exception;
}
