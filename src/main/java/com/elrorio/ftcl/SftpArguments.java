/*
 * Parses the SFTP shell's arguments and builds an unconnected SftpFileTransfer from them. The base
 * class parses the common options; this class takes the key file and its passphrase and applies
 * them only when a key file was given.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.SftpFileTransfer;

import java.io.File;

/**
 * The SFTP shell's command line: {@code <host> [-port N] [-user U] [-password P] [-key FILE [-passphrase X]]}.
 */
public class SftpArguments extends ShellArguments {
    /**
     * No initializer on these fields: option() sets them during the superclass constructor, and an
     * initializer would then overwrite those values.
     */
    private File keyFile;
    private String passphrase;

    public SftpArguments(String[] args) {
        super(args, "usage: BasicFtpShell <host> [-port N] [-user U] [-password P] [-key FILE [-passphrase X]]");
    }

    @Override
    protected boolean option(String name, String value) {
        // Any other option returns false, which makes the base constructor throw with the usage
        // text.
        switch (name) {
            case "-key":
                keyFile = new File(value);
                return true;
            case "-passphrase":
                passphrase = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public FileTransfer getFileTransfer() throws FileTransferException {
        SftpFileTransfer transfer = new SftpFileTransfer(host, user, password);
        // Without -port the transfer keeps its default port, 22.
        if (port != null) {
            transfer.setPort(port);
        }
        // A passphrase given without -key is ignored. setKeyPair throws when the key path is not a
        // regular file, so a bad path fails here, before connecting.
        if (keyFile != null) {
            transfer.setKeyPair(keyFile, passphrase);
        }
        return transfer;
    }
}
