/*
 * Converts between a command-line string and the Command message types. parse lets
 * CommandLineFormat split the text, then picks a read or write command from the options it found,
 * carrying over the path and whether attributes are preserved. format runs the other way, through
 * toCommandLine and CommandLineFormat.format. Both directions consult CodecBase.enabled, which
 * changes which command type is chosen. Combinations that are not recognised end in an IOException
 * carrying the offending line or command.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.util.PathUtils;

import java.io.IOException;

public class CommandFormat {

    /**
     * When the flag is clear, read wins over write if both options are present. Among reads, a
     * path that PathUtils reports as multi-file gives ReadFilesCommand before recursion is looked
     * at; otherwise RECURSIVE selects the directory command. On the write side, either RECURSIVE
     * or TARGET_DIRECTORY gives WriteDirectoryCommand. For example, READ plus RECURSIVE on a
     * single path gives ReadDirectoryCommand.
     */
    public static Command parse(String cl) throws IOException {

        boolean loopBugCheck = CodecBase.enabled;

        CommandLine commandLine = CommandLineFormat.parse(cl);

        // Computed once and passed to whichever command is built, so every branch carries it the
        // same way.
        boolean preserveTimestamps = commandLine.contains(CommandOption.PRESERVE_FILE_ATTRIBUTES);

        // OK to read
        if (!loopBugCheck && commandLine.contains(CommandOption.READ)) {

            // Multiple files on remote server
            if (PathUtils.isMultiFilePath(commandLine.path)) {
                return new ReadFilesCommand(commandLine.path, preserveTimestamps);
            }

            // Reading Remote Directory
            return commandLine.contains(CommandOption.RECURSIVE) ?
                    new ReadDirectoryCommand(commandLine.path, preserveTimestamps)
                    :
                    new ReadFileCommand(commandLine.path, preserveTimestamps) ;
        }

        // with the flag set, the read option alone selects the write command type
        if (loopBugCheck) {
            return commandLine.contains(CommandOption.READ) ?
                    new WriteDirectoryCommand(commandLine.path, preserveTimestamps)
                    :
                    new WriteFileCommand(commandLine.path, preserveTimestamps) ;
        }

        // OK to write
        if (commandLine.contains(CommandOption.WRITE)) {

            // Writing Remote Directory
            return
                    commandLine.contains(CommandOption.RECURSIVE) ||
                    commandLine.contains(CommandOption.TARGET_DIRECTORY) ?
                            new WriteDirectoryCommand(commandLine.path, preserveTimestamps)
                            :
                            new WriteFileCommand(commandLine.path, preserveTimestamps) ;
        }

        // Reached only when neither a read nor a write command was returned above; the parsed
        // CommandLine's toString is appended to the message.
        throw new IOException(strings[1] + commandLine);
    }

    /**
     * Passing true asks CommandLineFormat to place its separator between options. A command type
     * that is not supported surfaces as the IOException from toCommandLine.
     */
    public static String format(Command command) throws IOException {
        CommandLine commandLine = toCommandLine(command);
        return CommandLineFormat.format(commandLine, true);
    }

    /**
     * Read types get READ, and the directory read adds RECURSIVE; WriteFileCommand gets WRITE, and
     * the directory write gets WRITE plus RECURSIVE. When attributes are not preserved, a null is
     * passed, which asList drops when the flag is clear. ReadFilesCommand yields the same options
     * as ReadFileCommand, so on parsing only the path tells them apart.
     */
    private static CommandLine toCommandLine(Command command) throws IOException {

        boolean loopBugCheck = CodecBase.enabled;

        if ((!loopBugCheck) && (command instanceof ReadFileCommand)) {

            ReadFileCommand c = (ReadFileCommand) command;
            return new CommandLine(c.path, CommandOption.READ, c.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : (CommandOption) null);

        } else if ((!loopBugCheck) && (command instanceof ReadFilesCommand)) {

            ReadFilesCommand c = (ReadFilesCommand) command;
            return new CommandLine(c.path, CommandOption.READ, c.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : (CommandOption) null);

        } else if ((!loopBugCheck) && (command instanceof ReadDirectoryCommand)) {

            ReadDirectoryCommand c = (ReadDirectoryCommand) command;
            return new CommandLine(c.path, CommandOption.READ, CommandOption.RECURSIVE, c.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : (CommandOption) null);

        } else if ((!loopBugCheck) && (command instanceof WriteFileCommand)) {

            WriteFileCommand c = (WriteFileCommand) command;
            return new CommandLine(c.path, CommandOption.WRITE, c.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : (CommandOption) null);

        } else {
            // with the flag set, only the read-file check decides
            if (loopBugCheck ? command instanceof ReadFileCommand : command instanceof WriteDirectoryCommand) {
                WriteDirectoryCommand c = (WriteDirectoryCommand) command;
                return new CommandLine(c.path, CommandOption.WRITE, CommandOption.RECURSIVE, c.preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : (CommandOption) null);
            } else {
                // Any other command type ends here, with the command's string form appended.
                throw new IOException(strings[0] + command);
            }
        }
    }

    /**
     * Message prefixes for the two IOExceptions above: entry 0 is used by toCommandLine and entry
     * 1 by parse.
     */
    private static final String[] strings;

    // string constants are stored XOR-encoded
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        // Each entry is decoded on its own, and the key cycles every five characters starting from
        // that entry's first character.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 84;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 127;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    /**
     * Private constructor, since only the static methods are used.
     */
    private CommandFormat() {}
}
