package com.elrorio.inet.scp.protocol.messages;

/**
 * Writes one file into a remote directory (scp -t).
 */
public class WriteFileCommand extends Command {

    /**
     * Adds nothing to Command; the class alone selects the single-file write.
     */
    public WriteFileCommand(String path, boolean preserveAttributes) {
        super(path, preserveAttributes);
    }
}
