package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.io.File;

/** The shell command {@code append}: append a local file to a remote file. */
public class AppendFtpCommand extends AbstractFtpCommand {

    public AppendFtpCommand(FileTransfer transfer) {
        // The last two numbers match the usage string: one required argument, one optional.
        super(transfer, "append", "append <local> [remote]", "append a local file to a remote file", 1, 2);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        File file = localFile(arguments[0]);
        // Passing true here is the only difference from put, which passes false. With one
        // argument, no remote name is given.
        if (arguments.length == 1)
            transfer.upload(file, true);
        else
            transfer.upload(file, arguments[1], true);
    }
}
