/*
 * Joins the arguments into one raw command, sends it through an FTP or FTPS transfer and prints
 * the reply; any other transfer type raises CommandException.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.ftcl.CommandException;

/** The shell command {@code quote}: send a raw command and print the reply (FTP and FTPS only). */
public class QuoteFtpCommand extends AbstractFtpCommand {

    public QuoteFtpCommand(FileTransfer transfer) {
        super(transfer, "quote", "quote <raw command>", "send a raw command to the server", 1, Integer.MAX_VALUE);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Rejoins the split tokens with single spaces, e.g. ["SITE", "HELP"] becomes "SITE HELP";
        // the Integer.MAX_VALUE bound in the constructor admits any number of tokens.
        String command = String.join(" ", arguments);
        if (transfer instanceof FtpTransfer)
            System.out.println(((FtpTransfer) transfer).issueCommand(command));
        else if (transfer instanceof FtpsTransfer)
            System.out.println(((FtpsTransfer) transfer).issueCommand(command));
        else
            throw new CommandException("quote: not an FTP connection");
    }
}
