/*
 * Turns protocol event output to standard output on or off.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;

/** The shell command {@code verbose}: show the protocol events. */
public class VerboseFtpCommand extends AbstractFtpCommand {

    public VerboseFtpCommand(FileTransfer transfer) {
        super(transfer, "verbose", "verbose on|off", "show the protocol events", 1, 1);
    }

    @Override
    protected void run(String[] arguments) throws Exception {
        // Only a case-insensitive "on" enables it, e.g. "ON" gives true and "yes" gives false; the
        // debug stream is set first in both cases.
        boolean on = arguments[0].equalsIgnoreCase("on");
        transfer.setDebugStream(System.out);
        transfer.setDebug(on);
    }
}
