package com.elrorio.ftcl.commands.model;

/**
 * Receives DownloadMultipleCommand from its accept method; exceptions propagate to that caller.
 */
public interface DownloadMultipleHandler {

    void downloadMultiple(DownloadMultipleCommand command) throws Exception;
}
