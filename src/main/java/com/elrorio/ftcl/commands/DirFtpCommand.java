package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code dir}: list a remote directory in full. */
public class DirFtpCommand extends AbstractFtpCommand {

    public DirFtpCommand(FileTransfer transfer) {
        super(transfer, "dir", "dir [path]", "list a remote directory in full", 0, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Uses print, not println, so no extra line break follows the listing string.
        System.out.print(arguments.length == 0 ? transfer.getDirListingAsString() : transfer.getDirListingAsString(arguments[0]));
    }
}
