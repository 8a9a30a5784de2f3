package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.ShellCommand;
import com.elrorio.ftcl.CommandException;
import com.elrorio.util.Preconditions;

import java.io.File;

/**
 * The base of the shell commands: name, usage, description, the argument count, and the transfer
 * they work on. A failure comes out as a {@link CommandException}.
 */
public abstract class AbstractFtpCommand implements ShellCommand {
    protected final FileTransfer transfer;
    private final String name;
    private final String usage;
    private final String description;
    private final int minArguments;
    private final int maxArguments;

    protected AbstractFtpCommand(FileTransfer transfer, String name, String usage, String description, int minArguments, int maxArguments) {
        Preconditions.checkNotNull(transfer);
        this.transfer = transfer;
        this.name = name;
        this.usage = usage;
        this.description = description;
        this.minArguments = minArguments;
        this.maxArguments = maxArguments;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getUsage() {
        return usage;
    }

    @Override
    public void execute(String[] arguments) {
        // Both limits are inclusive: with min 1 and max 2, one or two words pass and none fails.
        if (arguments.length < minArguments || arguments.length > maxArguments)
            throw new CommandException("usage: " + usage);
        try {
            run(arguments);
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(name + ": " + (e.getMessage() != null ? e.getMessage() : e.toString()), e);
        }
    }

    protected abstract void run(String[] arguments) throws Exception;

    /** A local path as the user typed it, relative ones taken in the transfer's local directory. */
    protected File localFile(String path) {
        File file = new File(path);
        // Relative paths are resolved against the transfer's local directory, not the process's
        // working directory.
        return file.isAbsolute() ? file : new File(transfer.getLocalDir(), path);
    }
}
