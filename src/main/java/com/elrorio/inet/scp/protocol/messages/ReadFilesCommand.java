package com.elrorio.inet.scp.protocol.messages;

/**
 * Reads the remote files a wildcard path names (scp -f).
 */
public class ReadFilesCommand extends Command {

    /**
     * Adds nothing to Command; the class alone selects the wildcard read.
     */
    public ReadFilesCommand(String path, boolean preserveAttributes) {
        super(path, preserveAttributes);
    }
}
