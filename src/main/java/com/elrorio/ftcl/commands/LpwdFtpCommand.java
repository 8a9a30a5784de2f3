package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code lpwd}: print the local directory. */
public class LpwdFtpCommand extends AbstractFtpCommand {

    public LpwdFtpCommand(FileTransfer transfer) {
        super(transfer, "lpwd", "lpwd", "print the local directory", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Shows the directory set through lcd and setLocalDir.
        System.out.println(transfer.getLocalDir());
    }
}
