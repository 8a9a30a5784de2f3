/*
 * Prints each name from the transfer's remote name listing on its own line, in the order the
 * enumeration yields them.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.util.Enumeration;

/** The shell command {@code ls}: list the remote file names. */
public class LsFtpCommand extends AbstractFtpCommand {

    public LsFtpCommand(FileTransfer transfer) {
        super(transfer, "ls", "ls", "list the remote file names", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        Enumeration<String> names = transfer.getNameListing();
        while (names.hasMoreElements())
            System.out.println(names.nextElement());
    }
}
