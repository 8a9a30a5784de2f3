/*
 * Prints whether the transfer is connected, its host name, the remote directory when connected,
 * and the local directory.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code status}: show the connection state. */
public class StatusFtpCommand extends AbstractFtpCommand {

    public StatusFtpCommand(FileTransfer transfer) {
        super(transfer, "status", "status", "show the connection state", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        System.out.println("connected: " + transfer.isConnected());
        System.out.println("host: " + transfer.getHostname());
        // The remote directory is queried only on a live connection; host and local directory are
        // printed either way.
        if (transfer.isConnected())
            System.out.println("remote directory: " + transfer.getDir());
        System.out.println("local directory: " + transfer.getLocalDir());
    }
}
