/*
 * Uploads a local file, optionally under a given remote name, passing false as the last upload
 * argument where the append command passes true.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

import java.io.File;

/** The shell command {@code put}: upload a file. */
public class PutFtpCommand extends AbstractFtpCommand {

    public PutFtpCommand(FileTransfer transfer) {
        super(transfer, "put", "put <local> [remote]", "upload a file", 1, 2);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        File file = localFile(arguments[0]);
        if (arguments.length == 1)
            transfer.upload(file, false);
        else
            transfer.upload(file, arguments[1], false);
    }
}
