package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code mget}: download the files matching a pattern (* and ?). */
public class MgetFtpCommand extends AbstractFtpCommand {

    public MgetFtpCommand(FileTransfer transfer) {
        super(transfer, "mget", "mget <pattern>", "download the files matching a pattern (* and ?)", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The pattern goes to mdownload unparsed; unlike mdelete, matching happens inside the
        // transfer.
        transfer.mdownload(arguments[0]);
    }
}
