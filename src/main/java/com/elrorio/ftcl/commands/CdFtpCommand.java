package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code cd}: change the remote directory. */
public class CdFtpCommand extends AbstractFtpCommand {

    public CdFtpCommand(FileTransfer transfer) {
        super(transfer, "cd", "cd <dir>", "change the remote directory", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The path is passed on as typed; nothing here checks that it exists.
        transfer.setDir(arguments[0]);
    }
}
