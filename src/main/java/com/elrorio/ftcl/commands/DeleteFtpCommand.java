package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code delete}: delete a remote file. */
public class DeleteFtpCommand extends AbstractFtpCommand {

    public DeleteFtpCommand(FileTransfer transfer) {
        super(transfer, "delete", "delete <file>", "delete a remote file", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Deletes one remote file by its exact name; mdelete is the wildcard form.
        transfer.deleteFile(arguments[0]);
    }
}
