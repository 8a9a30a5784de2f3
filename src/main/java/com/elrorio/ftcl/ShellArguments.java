/*
 * Parses a shell's command line in its constructor and leaves the values in protected fields for
 * the subclass to build a FileTransfer from. A bare word is the host, and each option takes the
 * next argument as its value. Options other than port, user and password are passed to the
 * subclass's option(). Any error throws a CommandException carrying the usage text.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

/**
 * A shell's command line: {@code <host> [-port N] [-user U] [-password P]} and the options of its protocol.
 */
public abstract class ShellArguments {
    protected String host;
    protected Integer port;
    protected String user;
    protected String password;

    /**
     * option() is called from here, before the subclass constructor body and its field
     * initializers run.
     */
    protected ShellArguments(String[] args, String usage) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-")) {
                // Only one bare word is allowed; a second one is a usage error.
                if (host != null) {
                    throw new CommandException(usage);
                }
                host = arg;
                continue;
            }
            // An option as the last argument has no value. For example, "h -port" fails here.
            if (i + 1 >= args.length) {
                throw new CommandException(usage);
            }
            // The next argument is taken as the value whatever it looks like, so "-password -x"
            // sets the password to "-x".
            String value = args[++i];
            switch (arg) {
                case "-port":
                    try {
                        port = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        throw new CommandException(usage);
                    }
                    break;
                case "-user":
                    user = value;
                    break;
                case "-password":
                    password = value;
                    break;
                default:
                    if (!option(arg, value)) {
                        throw new CommandException(usage);
                    }
            }
        }
        // The host is required; options alone are a usage error.
        if (host == null) {
            throw new CommandException(usage);
        }
    }

    /** Takes one option of the protocol; false for an unknown one. */
    protected abstract boolean option(String name, String value);

    public abstract FileTransfer getFileTransfer() throws FileTransferException;

    public String getUser() {
        return user;
    }

    /**
     * The user and password can be replaced after parsing; getFileTransfer reads the fields at the
     * time it is called.
     */
    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
