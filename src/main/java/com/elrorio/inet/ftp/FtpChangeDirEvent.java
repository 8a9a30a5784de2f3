/*
 * Carries the directory name of a change-directory action; accept calls the listener's changeDir
 * with this event, and toString shows the class name and directory.
 */
package com.elrorio.inet.ftp;

public class FtpChangeDirEvent extends FtpEvent {
    private final String directory;

    public FtpChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.changeDir(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + directory + "]";
    }
}
