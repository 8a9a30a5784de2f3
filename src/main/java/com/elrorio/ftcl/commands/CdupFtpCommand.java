package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code cdup}: go to the parent remote directory. */
public class CdupFtpCommand extends AbstractFtpCommand {

    public CdupFtpCommand(FileTransfer transfer) {
        super(transfer, "cdup", "cdup", "go to the parent remote directory", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // No path is built here; moving to the parent is left to setDirUp.
        transfer.setDirUp();
    }
}
