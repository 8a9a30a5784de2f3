package com.elrorio.ftcl.commands.model;

/**
 * Receives DownloadFileCommand from its accept method; exceptions propagate to that caller.
 */
public interface DownloadFileHandler {

    void downloadFile(DownloadFileCommand command) throws Exception;
}
