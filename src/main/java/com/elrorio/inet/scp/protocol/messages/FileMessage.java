package com.elrorio.inet.scp.protocol.messages;

/**
 * The C control line: a file follows (its mode in octal, its size in bytes and its name).
 */
public class FileMessage extends Message {

    public final String fileName;
    public final String fileMode;
    public final long fileSize;

    /**
     * The mode is text so leading zeros survive, and the size is in bytes. The arguments come name
     * first, unlike the line order.
     */
    public FileMessage(String fileName, String fileMode, long fileSize) {
        this.fileName = fileName;
        this.fileMode = fileMode;
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "FileMessage{fileName='" + fileName + "', fileMode=" + fileMode + ", fileSize=" + fileSize + '}';
    }
}
