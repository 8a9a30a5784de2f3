/*
 * Reports that a transfer connected to the given host. accept sends it to the listener's connected
 * method; FtpTransfer's forwarder builds it from the Ftp connected event.
 */
package com.elrorio.filetransfer;

public class FileTransferConnectedEvent extends FileTransferEvent {
    private final String hostname;

    public FileTransferConnectedEvent(FileTransfer source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.connected(this);
    }

    @Override
    public String toString() {
        return "FileTransferConnectedEvent{hostname='" + hostname + '\'' +
                '}';
    }
}
