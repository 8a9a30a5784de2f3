/*
 * Downloads a remote file and prints the File that the transfer returns.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.io.File;

/** The shell command {@code get}: download a file. */
public class GetFtpCommand extends AbstractFtpCommand {

    public GetFtpCommand(FileTransfer transfer) {
        super(transfer, "get", "get <remote> [local]", "download a file", 1, 2);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // With two arguments the local name, arguments[1], is passed first and the remote name
        // second, the reverse of the typed order.
        File file = arguments.length == 1 ? transfer.download(arguments[0]) : transfer.download(arguments[1], arguments[0]);
        System.out.println(file);
    }
}
