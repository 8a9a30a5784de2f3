/*
 * Closes the remote connection while the shell keeps running; unlike the bye command, run calls
 * only disconnect and never System.exit.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code close}: close the connection. */
public class CloseFtpCommand extends AbstractFtpCommand {

    public CloseFtpCommand(FileTransfer transfer) {
        super(transfer, "close", "close", "close the connection", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        transfer.disconnect();
    }
}
