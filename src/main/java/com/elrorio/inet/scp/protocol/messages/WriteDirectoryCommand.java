package com.elrorio.inet.scp.protocol.messages;

/**
 * Writes a directory tree into a remote directory (scp -t -r).
 */
public class WriteDirectoryCommand extends Command {

    /**
     * Adds nothing to Command; the class alone selects the directory write.
     */
    public WriteDirectoryCommand(String path, boolean preserveAttributes) {
        super(path, preserveAttributes);
    }
}
