package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code isdir}: tell whether a remote path is a directory. */
public class IsdirFtpCommand extends AbstractFtpCommand {

    public IsdirFtpCommand(FileTransfer transfer) {
        super(transfer, "isdir", "isdir <path>", "tell whether a remote path is a directory", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        System.out.println(transfer.isDirectory(arguments[0]));
    }
}
