/*
 * Carries the command text a transfer sent, and accept sends it to commandSent. The command has no
 * getter, so listeners can read it only through toString.
 */
package com.elrorio.filetransfer;

public class FileTransferCommandEvent extends FileTransferEvent {
    private final String command;

    public FileTransferCommandEvent(FileTransfer source, String command) {
        super(source);
        this.command = command;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.commandSent(this);
    }

    @Override
    public String toString() {
        return "FileTransferCommandEvent{command='" + command + '\'' +
                '}';
    }
}
