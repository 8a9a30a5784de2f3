/*
 * Describes a rename by old name, new name and the directory that was current at the time; accept
 * hands the event to renameFile on the listener.
 */
package com.elrorio.inet.ftp;

public class FtpRenameFileEvent extends FtpEvent {
    private final String oldName;
    private final String newName;
    private final String currentDir;

    public FtpRenameFileEvent(Object source, String oldName, String newName, String currentDir) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.currentDir = currentDir;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.renameFile(this);
    }

    @Override
    public String toString() {
        // Example: renaming a.txt to b.txt while in /pub prints FtpRenameFileEvent[a.txt, b.txt,
        // /pub].
        return getClass().getSimpleName() + "[" + oldName + ", " + newName + ", " + currentDir + "]";
    }
}
