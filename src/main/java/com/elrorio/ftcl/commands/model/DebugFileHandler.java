/*
 * Callback that DebugFileCommand.accept invokes, passing the file-naming command itself.
 */
package com.elrorio.ftcl.commands.model;

public interface DebugFileHandler {

    void applyDebugFile(DebugFileCommand command) throws Exception;
}
