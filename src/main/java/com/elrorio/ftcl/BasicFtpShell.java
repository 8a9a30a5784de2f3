/*
 * Runs an interactive command shell over one connected FileTransfer. main parses the command-line
 * arguments and prompts for a user or password that they left null. It then builds the shell,
 * whose constructor connects and registers one command object per verb, all sharing the same
 * FileTransfer. Every trimmed, non-blank console line is passed to addCommand until input ends.
 * The shell name and the prompt and error texts are decoded once in the static initializer, so
 * they are ready before main uses them.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftcl.commands.PwdFtpCommand;
import com.elrorio.ftcl.commands.AppendFtpCommand;
import com.elrorio.ftcl.commands.RenameFtpCommand;
import com.elrorio.ftcl.commands.RmdirFtpCommand;
import com.elrorio.ftcl.commands.SizeFtpCommand;
import com.elrorio.ftcl.commands.StatusFtpCommand;
import com.elrorio.ftcl.commands.TouchFtpCommand;
import com.elrorio.ftcl.commands.VerboseFtpCommand;
import com.elrorio.ftcl.commands.LlsFtpCommand;
import com.elrorio.ftcl.commands.LpwdFtpCommand;
import com.elrorio.ftcl.commands.LsFtpCommand;
import com.elrorio.ftcl.commands.MdeleteFtpCommand;
import com.elrorio.ftcl.commands.MgetFtpCommand;
import com.elrorio.ftcl.commands.MkdirFtpCommand;
import com.elrorio.ftcl.commands.MputFtpCommand;
import com.elrorio.ftcl.commands.MtimeFtpCommand;
import com.elrorio.ftcl.commands.OpenFtpCommand;
import com.elrorio.ftcl.commands.PutFtpCommand;
import com.elrorio.ftcl.commands.PutdirFtpCommand;
import com.elrorio.ftcl.commands.ByeFtpCommand;
import com.elrorio.ftcl.commands.CdFtpCommand;
import com.elrorio.ftcl.commands.CdupFtpCommand;
import com.elrorio.ftcl.commands.CloseFtpCommand;
import com.elrorio.ftcl.commands.DeleteFtpCommand;
import com.elrorio.ftcl.commands.DirFtpCommand;
import com.elrorio.ftcl.commands.ExistsFtpCommand;
import com.elrorio.ftcl.commands.GetFtpCommand;
import com.elrorio.ftcl.commands.GetdirFtpCommand;
import com.elrorio.ftcl.commands.IsdirFtpCommand;
import com.elrorio.ftcl.commands.LcdFtpCommand;
import com.elrorio.util.cli.Console;

public class BasicFtpShell extends ShellBase {

    /**
     * The process exits with 0 when console input ends normally and with 1 after any exception.
     * Because System.exit(0) sits inside the try, the trailing System.exit(1) is reached only
     * through one of the catch blocks.
     */
    public static void main(String[] args) throws Exception {
        try {
            Console console = Console.getInstance();
            SftpArguments arguments = new SftpArguments(args);

            // The same local is reused to test the user and then the password; each prompt is
            // shown only when the parsed arguments left that value null.
            String key = arguments.getUser();
            if (key == null) {
                arguments.setUser(console.prompt(strings[2]));
            }
            key = arguments.getPassword();
            if (key == null) {
                // The password is read with promptMessage, while the user name is read with
                // prompt.
                arguments.setPassword(console.promptMessage(strings[1]));
            }

            // The constructor connects at once, so a connection failure surfaces here and falls to
            // the generic catch, which prints strings[0] before the exception message.
            CommandShell shell = new BasicFtpShell(arguments.getFileTransfer());
            final String prompt = shell.getName();
            String input;
            // The loop ends when prompt returns null, that is, when console input is exhausted.
            // Lines that are empty after trimming are skipped, so addCommand never receives a
            // blank string; for example, "  ls  " is passed on as "ls".
            while ((input = console.prompt(prompt)) != null) {
                String s = input.trim();
                if (s.length() > 0) {
                    shell.addCommand(s);
                }
            }

            System.exit(0);

        } catch (CommandException e) {
            // A CommandException message is printed as it is, without the strings[0] prefix used
            // for other exceptions.
            System.out.print(e.getMessage());
        } catch (Exception e) {
            System.out.print(strings[0] + e.getMessage());
        }

        System.exit(1);
    }

    /**
     * connect runs before any command is registered, so a FileTransferException stops construction
     * before registration starts. All thirty commands receive the same fileTransfer instance, so
     * any state one command changes on it is visible to the others.
     */
    public BasicFtpShell(FileTransfer fileTransfer) throws FileTransferException {
        fileTransfer.connect();

        registerCommand(new AppendFtpCommand(fileTransfer));
        registerCommand(new ByeFtpCommand(fileTransfer));
        registerCommand(new CdFtpCommand(fileTransfer));
        registerCommand(new CdupFtpCommand(fileTransfer));
        registerCommand(new CloseFtpCommand(fileTransfer));
        registerCommand(new DeleteFtpCommand(fileTransfer));
        registerCommand(new GetFtpCommand(fileTransfer));
        registerCommand(new DirFtpCommand(fileTransfer));
        registerCommand(new ExistsFtpCommand(fileTransfer));
        registerCommand(new GetdirFtpCommand(fileTransfer));
        registerCommand(new IsdirFtpCommand(fileTransfer));
        registerCommand(new LcdFtpCommand(fileTransfer));
        registerCommand(new LlsFtpCommand(fileTransfer));
        registerCommand(new LpwdFtpCommand(fileTransfer));
        registerCommand(new LsFtpCommand(fileTransfer));
        registerCommand(new MdeleteFtpCommand(fileTransfer));
        registerCommand(new MgetFtpCommand(fileTransfer));
        registerCommand(new MkdirFtpCommand(fileTransfer));
        registerCommand(new MputFtpCommand(fileTransfer));
        registerCommand(new MtimeFtpCommand(fileTransfer));
        registerCommand(new OpenFtpCommand(fileTransfer));
        registerCommand(new PutFtpCommand(fileTransfer));
        registerCommand(new PutdirFtpCommand(fileTransfer));
        registerCommand(new PwdFtpCommand(fileTransfer));
        registerCommand(new RenameFtpCommand(fileTransfer));
        registerCommand(new RmdirFtpCommand(fileTransfer));
        registerCommand(new SizeFtpCommand(fileTransfer));
        registerCommand(new StatusFtpCommand(fileTransfer));
        registerCommand(new TouchFtpCommand(fileTransfer));
        registerCommand(new VerboseFtpCommand(fileTransfer));
    }

    /**
     * Returns the static name decoded at class initialization; main shows it as the prompt for
     * every input line.
     */
    @Override
    public String getName() {
        return commandName;
    }

    private static final String commandName;

    /**
     * main reads three entries: index 0 prefixes generic error messages, 1 is the password prompt
     * and 2 is the user prompt.
     */
    private static final String[] strings;

    static {
        commandName = decodeString("");

        // The array is sized for exactly the three indices main reads.
        String[] decoded = new String[3];
        decoded[0] = decodeString("");
        decoded[1] = decodeString("");
        decoded[2] = decodeString("");

        strings = decoded;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encoded) {
        // Works on a fresh char array from toCharArray, XORing each character in place with one of
        // five keys chosen by its position.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on index % 5, so the key sequence repeats every five
            // characters; for example, index 7 gives 7 % 5 = 2 and uses key 89.
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }

}
