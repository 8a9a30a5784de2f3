package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code mtime}: print a remote file's modification time. */
public class MtimeFtpCommand extends AbstractFtpCommand {

    public MtimeFtpCommand(FileTransfer transfer) {
        super(transfer, "mtime", "mtime <file>", "print a remote file's modification time", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Printed through the returned value's toString, so that decides the format.
        System.out.println(transfer.getFileTimestamp(arguments[0]));
    }
}
