package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code mkdir}: make a remote directory and its parents. */
public class MkdirFtpCommand extends AbstractFtpCommand {

    public MkdirFtpCommand(FileTransfer transfer) {
        super(transfer, "mkdir", "mkdir <dir>", "make a remote directory and its parents", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Uses the recursive call so that missing parents are made as well.
        transfer.makeDirRecursive(arguments[0]);
    }
}
