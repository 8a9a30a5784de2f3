package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.util.Collections;

/** The shell command {@code mdelete}: delete the remote files matching a pattern (* and ?). */
public class FtpCommandR extends AbstractFtpCommand {

    public FtpCommandR(FileTransfer transfer) {
        super(transfer, "mdelete", "mdelete <pattern>", "delete the remote files matching a pattern (* and ?)", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        String regex = arguments[0].replace(".", "\\.").replace("*", ".*").replace("?", ".");
        for (String name : Collections.list(transfer.getNameListing())) {
            if (name.matches(regex))
                transfer.deleteFile(name);
        }
    }
}
