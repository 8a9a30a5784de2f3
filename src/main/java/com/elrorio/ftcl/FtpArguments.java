package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;

/**
 * The FTP shell's command line: {@code <host> [-port N] [-user U] [-password P] [-passive true|false] [-secure true|false]}.
 * {@code -secure true} connects over FTPS (FtpsTransfer), which the licence check refuses.
 */
public class FtpArguments {
    private static final String USAGE = "usage: FullFtpShell <host> [-port N] [-user U] [-password P] [-passive true|false] [-secure true|false]";

    private String host;
    private Integer port;
    private String user;
    private String password;
    private Boolean passive;
    private boolean secure;

    public FtpArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-")) {
                if (host != null) {
                    throw new CommandException(USAGE);
                }
                host = arg;
                continue;
            }
            if (i + 1 >= args.length) {
                throw new CommandException(USAGE);
            }
            String value = args[++i];
            switch (arg) {
                case "-port":
                    try {
                        port = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        throw new CommandException(USAGE);
                    }
                    break;
                case "-user":
                    user = value;
                    break;
                case "-password":
                    password = value;
                    break;
                case "-passive":
                    passive = Boolean.valueOf(value);
                    break;
                case "-secure":
                    secure = Boolean.parseBoolean(value);
                    break;
                default:
                    throw new CommandException(USAGE);
            }
        }
        if (host == null) {
            throw new CommandException(USAGE);
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public FileTransfer getFileTransfer() throws FileTransferException {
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
