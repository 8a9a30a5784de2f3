package com.elrorio.ftcl.commands.model;

/**
 * Receives DownloadDirCommand from its accept method; exceptions propagate to that caller.
 */
public interface DownloadDirHandler {

    void downloadDir(DownloadDirCommand command) throws Exception;
}
