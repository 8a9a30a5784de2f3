/*
 * Changes the transfer's local directory after checking that the resolved path is an existing
 * directory.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandException;

import java.io.File;

/** The shell command {@code lcd}: change the local directory. */
public class LcdFtpCommand extends AbstractFtpCommand {

    public LcdFtpCommand(FileTransfer transfer) {
        super(transfer, "lcd", "lcd <dir>", "change the local directory", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        File directory = localFile(arguments[0]);
        // File.isDirectory is false for a missing path or a plain file; throwing here leaves the
        // local directory unchanged.
        if (!directory.isDirectory())
            throw new CommandException("no such directory: " + directory);
        transfer.setLocalDir(directory);
    }
}
