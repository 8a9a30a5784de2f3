package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code rmdir}: remove a remote directory (-r: with its contents). */
public class RmdirFtpCommand extends AbstractFtpCommand {

    public RmdirFtpCommand(FileTransfer transfer) {
        super(transfer, "rmdir", "rmdir <dir> [-r]", "remove a remote directory (-r: with its contents)", 1, 2);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Removes recursively only when the second word is exactly "-r"; any other second word
        // gives a plain removal.
        transfer.deleteDir(arguments[0], arguments.length == 2 && arguments[1].equals("-r"));
    }
}
