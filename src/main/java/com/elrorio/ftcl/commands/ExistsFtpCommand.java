package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code exists}: tell whether a remote path exists. */
public class ExistsFtpCommand extends AbstractFtpCommand {

    public ExistsFtpCommand(FileTransfer transfer) {
        super(transfer, "exists", "exists <path>", "tell whether a remote path exists", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The answer is printed on its own line instead of being acted on.
        System.out.println(transfer.exists(arguments[0]));
    }
}
