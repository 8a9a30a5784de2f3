package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code pwd}: print the remote directory. */
public class PwdFtpCommand extends AbstractFtpCommand {

    public PwdFtpCommand(FileTransfer transfer) {
        super(transfer, "pwd", "pwd", "print the remote directory", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Asks the transfer each time rather than tracking cd and cdup here.
        System.out.println(transfer.getDir());
    }
}
