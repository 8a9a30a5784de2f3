/*
 * Reports that a transfer's connection to the given host ended. FtpTransfer raises it both for a
 * normal disconnect and for a lost connection. accept sends it to disconnected.
 */
package com.elrorio.filetransfer;

public class FileTransferDisconnectedEvent extends FileTransferEvent {
    private final String hostname;

    public FileTransferDisconnectedEvent(FileTransfer source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.disconnected(this);
    }

    @Override
    public String toString() {
        return "FileTransferDisconnectedEvent{hostname='" + hostname + '\'' +
                '}';
    }
}
