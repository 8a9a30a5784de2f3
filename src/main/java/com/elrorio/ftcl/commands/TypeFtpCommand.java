package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.TransferMode;

/** The shell command {@code type}: set the transfer mode (FTP only). */
public class TypeFtpCommand extends AbstractFtpCommand {

    public TypeFtpCommand(FileTransfer transfer) {
        super(transfer, "type", "type ascii|binary|auto", "set the transfer mode", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // forName maps the word to a mode, which then applies itself to the transfer.
        TransferMode.forName(arguments[0]).applyTo(transfer);
    }
}
