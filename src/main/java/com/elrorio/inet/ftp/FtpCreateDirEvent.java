/*
 * Describes a directory creation by the new directory's name and the directory that was current at
 * the time; accept passes the event to createDir on the listener.
 */
package com.elrorio.inet.ftp;

public class FtpCreateDirEvent extends FtpEvent {
    private final String directory;
    private final String currentDir;

    public FtpCreateDirEvent(Object source, String directory, String currentDir) {
        super(source);
        this.directory = directory;
        this.currentDir = currentDir;
    }

    public String getDirectory() {
        return directory;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.createDir(this);
    }

    @Override
    public String toString() {
        // Example: creating docs while in /home prints FtpCreateDirEvent[docs, /home].
        return getClass().getSimpleName() + "[" + directory + ", " + currentDir + "]";
    }
}
