package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.SftpFileTransfer;

import java.io.File;

/**
 * The SFTP shell's command line: {@code <host> [-port N] [-user U] [-password P] [-key FILE [-passphrase X]]}.
 */
public class SftpArguments {
    private static final String USAGE = "usage: BasicFtpShell <host> [-port N] [-user U] [-password P] [-key FILE [-passphrase X]]";

    private String host;
    private Integer port;
    private String user;
    private String password;
    private File keyFile;
    private String passphrase;

    public SftpArguments(String[] args) {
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
                case "-key":
                    keyFile = new File(value);
                    break;
                case "-passphrase":
                    passphrase = value;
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
        SftpFileTransfer transfer = new SftpFileTransfer(host, user, password);
        if (port != null) {
            transfer.setPort(port);
        }
        if (keyFile != null) {
            transfer.setKeyPair(keyFile, passphrase);
        }
        return transfer;
    }
}
