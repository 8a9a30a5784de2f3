package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;

/**
 * The FTP shell's command line: {@code <host> [-port N] [-user U] [-password P] [-passive true|false] [-secure true|false]}.
 * {@code -secure true} connects over FTPS (FtpsTransfer), which the licence check refuses.
 */
public class FtpArguments extends ShellArguments {
    /**
     * Null when not given, which leaves the transfer's own passive setting.
     */
    private Boolean passive;
    private boolean secure;

    public FtpArguments(String[] args) {
        super(args, "usage: FullFtpShell <host> [-port N] [-user U] [-password P] [-passive true|false] [-secure true|false]");
    }

    @Override
    protected boolean option(String name, String value) {
        switch (name) {
            case "-passive":
                // Any value other than "true" (in any case) turns passive mode off.
                passive = Boolean.valueOf(value);
                return true;
            case "-secure":
                secure = Boolean.parseBoolean(value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public FileTransfer getFileTransfer() throws FileTransferException {
        // Without -secure true, plain FTP is used.
        FileTransfer transfer = secure ? new FtpsTransfer(host, user, password) : new FtpTransfer(host, user, password);
        if (port != null) {
            transfer.setPort(port);
        }
        if (passive != null) {
            transfer.setPassive(passive);
        }
        return transfer;
    }
}
