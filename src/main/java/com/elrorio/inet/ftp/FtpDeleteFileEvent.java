/*
 * Describes a file deletion by file name and the directory that was current at the time; accept
 * passes the event to deleteFile on the listener.
 */
package com.elrorio.inet.ftp;

public class FtpDeleteFileEvent extends FtpEvent {
    private final String filename;
    private final String currentDir;

    public FtpDeleteFileEvent(Object source, String filename, String currentDir) {
        super(source);
        this.filename = filename;
        this.currentDir = currentDir;
    }

    public String getFilename() {
        return filename;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.deleteFile(this);
    }

    @Override
    public String toString() {
        // Example: deleting notes.txt while in /pub prints FtpDeleteFileEvent[notes.txt, /pub].
        return getClass().getSimpleName() + "[" + filename + ", " + currentDir + "]";
    }
}
