package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code mput}: upload the local files matching a pattern (* and ?). */
public class MputFtpCommand extends AbstractFtpCommand {

    public MputFtpCommand(FileTransfer transfer) {
        super(transfer, "mput", "mput <pattern>", "upload the local files matching a pattern (* and ?)", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // The pattern is passed raw; matching local names is left to mupload, as mget leaves
        // remote matching to mdownload.
        transfer.mupload(arguments[0]);
    }
}
