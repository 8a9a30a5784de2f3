package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.util.Date;

/** The shell command {@code touch}: set a remote file's time to now. */
public class TouchFtpCommand extends AbstractFtpCommand {

    public TouchFtpCommand(FileTransfer transfer) {
        super(transfer, "touch", "touch <file>", "set a remote file's time to now", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The new time comes from this machine's clock, not the server's.
        transfer.setFileTimestamp(arguments[0], new Date());
    }
}
