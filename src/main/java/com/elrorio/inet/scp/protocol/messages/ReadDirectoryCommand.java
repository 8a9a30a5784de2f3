package com.elrorio.inet.scp.protocol.messages;

/**
 * Reads a remote directory tree (scp -f -r).
 */
public class ReadDirectoryCommand extends Command {

    /**
     * Adds nothing to Command; the class alone selects the directory read.
     */
    public ReadDirectoryCommand(String path, boolean preserveAttributes) {
        super(path, preserveAttributes);
    }
}
