package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code size}: print a remote file's size. */
public class SizeFtpCommand extends AbstractFtpCommand {

    public SizeFtpCommand(FileTransfer transfer) {
        super(transfer, "size", "size <file>", "print a remote file's size", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The size is printed as returned, with no unit or formatting added.
        System.out.println(transfer.getFilesize(arguments[0]));
    }
}
