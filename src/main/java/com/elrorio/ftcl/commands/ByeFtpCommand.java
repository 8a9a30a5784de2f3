package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code bye}: close the connection and leave. */
public class ByeFtpCommand extends AbstractFtpCommand {

    public ByeFtpCommand(FileTransfer transfer) {
        super(transfer, "bye", "bye", "close the connection and leave", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Disconnect first, because System.exit never returns and nothing after it would run.
        transfer.disconnect();
        System.exit(0);
    }
}
