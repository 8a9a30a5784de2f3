package com.elrorio.inet.scp.protocol.messages;

/**
 * Reads one remote file (scp -f).
 */
public class ReadFileCommand extends Command {

    /**
     * Adds nothing to Command; the class alone selects the single-file read.
     */
    public ReadFileCommand(String path, boolean preserveAttributes) {
        super(path, preserveAttributes);
    }
}
