/*
 * Deletes every remote name from the current listing that the wildcard pattern matches, with one
 * deleteFile call per match.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.WildcardPattern;

import java.util.Collections;

/** The shell command {@code mdelete}: delete the remote files matching a pattern (* and ?). */
public class MdeleteFtpCommand extends AbstractFtpCommand {

    public MdeleteFtpCommand(FileTransfer transfer) {
        super(transfer, "mdelete", "mdelete <pattern>", "delete the remote files matching a pattern (* and ?)", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        WildcardPattern wildcard = new WildcardPattern(arguments[0]);
        // Collections.list drains the enumeration into a list first, so all names are read before
        // any file is deleted.
        for (String name : Collections.list(transfer.getNameListing())) {
            if (wildcard.matches(name))
                transfer.deleteFile(name);
        }
    }
}
