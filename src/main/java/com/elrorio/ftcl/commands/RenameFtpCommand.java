package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code rename}: rename a remote file. */
public class RenameFtpCommand extends AbstractFtpCommand {

    public RenameFtpCommand(FileTransfer transfer) {
        super(transfer, "rename", "rename <old> <new>", "rename a remote file", 2, 2);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Two names are required, old first and new second.
        transfer.renameFile(arguments[0], arguments[1]);
    }
}
