package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code putdir}: upload a local directory. */
public class PutdirFtpCommand extends AbstractFtpCommand {

    public PutdirFtpCommand(FileTransfer transfer) {
        super(transfer, "putdir", "putdir <dir>", "upload a local directory", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The local path is resolved with localFile, as put and lcd do, before uploading.
        transfer.uploadDir(localFile(arguments[0]));
    }
}
