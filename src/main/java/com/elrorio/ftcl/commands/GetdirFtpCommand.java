package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code getdir}: download a remote directory. */
public class GetdirFtpCommand extends AbstractFtpCommand {

    public GetdirFtpCommand(FileTransfer transfer) {
        super(transfer, "getdir", "getdir <dir>", "download a remote directory", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // There is no local target argument, so where the files land is up to downloadDir.
        transfer.downloadDir(arguments[0]);
    }
}
