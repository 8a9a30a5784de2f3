package com.elrorio.inet.scp.protocol.messages;

/**
 * The E control line: the current directory ends.
 */
public class EndDirectoryMessage extends Message {

    /**
     * Carries no fields; only its type matters.
     */
    @Override
    public String toString() {
        return "EndDirectoryMessage{}";
    }
}
