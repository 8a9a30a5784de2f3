package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code open}: open the connection again. */
public class OpenFtpCommand extends AbstractFtpCommand {

    public OpenFtpCommand(FileTransfer transfer) {
        super(transfer, "open", "open", "open the connection again", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Takes no host or login; it reconnects the same transfer that close disconnected.
        transfer.connect();
    }
}
