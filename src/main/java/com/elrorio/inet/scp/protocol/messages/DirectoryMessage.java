package com.elrorio.inet.scp.protocol.messages;

/**
 * The D control line: a directory starts (its mode in octal and its name).
 */
public class DirectoryMessage extends Message {

    public final String directoryName;
    public final String directoryMode;

    /**
     * The mode is kept as text, so "0755" keeps its leading zero. The arguments come name first,
     * unlike the wire order.
     */
    public DirectoryMessage(String directoryName, String directoryMode) {
        this.directoryName = directoryName;
        this.directoryMode = directoryMode;
    }

    @Override
    public String toString() {
        return "DirectoryMessage{directoryName='" + directoryName + "', directoryMode=" + directoryMode + '}';
    }
}
