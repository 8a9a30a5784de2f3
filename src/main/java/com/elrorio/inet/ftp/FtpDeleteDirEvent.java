/*
 * Describes a directory removal by the removed directory's name and the directory that was current
 * at the time; accept passes the event to deleteDir on the listener.
 */
package com.elrorio.inet.ftp;

public class FtpDeleteDirEvent extends FtpEvent {
    private final String directory;
    private final String currentDir;

    public FtpDeleteDirEvent(Object source, String directory, String currentDir) {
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
        listener.deleteDir(this);
    }

    @Override
    public String toString() {
        // Example: deleting old while in /tmp prints FtpDeleteDirEvent[old, /tmp].
        return getClass().getSimpleName() + "[" + directory + ", " + currentDir + "]";
    }
}
