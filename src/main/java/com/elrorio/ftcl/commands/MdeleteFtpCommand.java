package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.util.Collections;
import java.util.regex.Pattern;

/** The shell command {@code mdelete}: delete the remote files matching a pattern (* and ?). */
public class MdeleteFtpCommand extends AbstractFtpCommand {

    public MdeleteFtpCommand(FileTransfer transfer) {
        super(transfer, "mdelete", "mdelete <pattern>", "delete the remote files matching a pattern (* and ?)", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        String regex = Pattern.quote(arguments[0]).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        for (String name : Collections.list(transfer.getNameListing())) {
            if (name.matches(regex))
                transfer.deleteFile(name);
        }
    }
}
