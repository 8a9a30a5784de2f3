/*
 * Prints the sorted names in the transfer's local directory, one per line.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.util.Arrays;

/** The shell command {@code lls}: list the local directory. */
public class LlsFtpCommand extends AbstractFtpCommand {

    public LlsFtpCommand(FileTransfer transfer) {
        super(transfer, "lls", "lls", "list the local directory", 0, 0);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        String[] names = transfer.getLocalDir().list();
        // File.list returns null when the path is not a readable directory, so nothing is printed
        // then.
        if (names == null)
            return;
        // Natural String order compares char codes, so "B.txt" sorts before "a.txt".
        Arrays.sort(names);
        for (String name : names)
            System.out.println(name);
    }
}
