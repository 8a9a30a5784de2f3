package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code passive}: switch passive data connections on or off (FTP only). */
public class PassiveFtpCommand extends AbstractFtpCommand {

    public PassiveFtpCommand(FileTransfer transfer) {
        super(transfer, "passive", "passive on|off", "use passive (on) or active (off) data connections", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Any word other than "on", in any case, turns passive mode off, not just "off".
        transfer.setPassive(arguments[0].equalsIgnoreCase("on"));
    }
}
