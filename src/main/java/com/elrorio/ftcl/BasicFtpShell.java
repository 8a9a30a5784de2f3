package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftcl.commands.FtpCommandAb;
import com.elrorio.ftcl.commands.FtpCommandB;
import com.elrorio.ftcl.commands.FtpCommandCb;
import com.elrorio.ftcl.commands.FtpCommandDb;
import com.elrorio.ftcl.commands.FtpCommandEb;
import com.elrorio.ftcl.commands.FtpCommandFb;
import com.elrorio.ftcl.commands.FtpCommandGb;
import com.elrorio.ftcl.commands.FtpCommandIb;
import com.elrorio.ftcl.commands.FtpCommandO;
import com.elrorio.ftcl.commands.FtpCommandP;
import com.elrorio.ftcl.commands.FtpCommandQ;
import com.elrorio.ftcl.commands.FtpCommandR;
import com.elrorio.ftcl.commands.FtpCommandS;
import com.elrorio.ftcl.commands.FtpCommandT;
import com.elrorio.ftcl.commands.FtpCommandU;
import com.elrorio.ftcl.commands.FtpCommandV;
import com.elrorio.ftcl.commands.FtpCommandW;
import com.elrorio.ftcl.commands.FtpCommandY;
import com.elrorio.ftcl.commands.FtpCommandZ;
import com.elrorio.ftcl.commands.FtpCommandC;
import com.elrorio.ftcl.commands.FtpCommandD;
import com.elrorio.ftcl.commands.FtpCommandE;
import com.elrorio.ftcl.commands.FtpCommandF;
import com.elrorio.ftcl.commands.FtpCommandG;
import com.elrorio.ftcl.commands.FtpCommandH;
import com.elrorio.ftcl.commands.FtpCommandI;
import com.elrorio.ftcl.commands.FtpCommandJ;
import com.elrorio.ftcl.commands.FtpCommandK;
import com.elrorio.ftcl.commands.FtpCommandL;
import com.elrorio.ftcl.commands.FtpCommandN;
import com.elrorio.util.cli.Console;

public class BasicFtpShell extends ShellBase {

    public static void main(String[] args) throws Exception {
        try {
            Console console = Console.getInstance();
            SftpArguments arguments = new SftpArguments(args);

            String key = arguments.getUser();
            if (key == null) {
                arguments.setUser(console.prompt(strings[2]));
            }
            key = arguments.getPassword();
            if (key == null) {
                arguments.setPassword(console.promptMessage(strings[1]));
            }

            CommandShell shell = new BasicFtpShell(arguments.getFileTransfer());
            final String prompt = shell.getName();
            String input;
            while ((input = console.prompt(prompt)) != null) {
                String s = input.trim();
                if (s.length() > 0) {
                    shell.addCommand(s);
                }
            }

            System.exit(0);

        } catch (CommandException e) {
            System.out.print(e.getMessage());
        } catch (Exception e) {
            System.out.print(strings[0] + e.getMessage());
        }

        System.exit(1);
    }

    public BasicFtpShell(FileTransfer fileTransfer) throws FileTransferException {
        fileTransfer.connect();

        registerCommand(new FtpCommandB(fileTransfer));
        registerCommand(new FtpCommandC(fileTransfer));
        registerCommand(new FtpCommandD(fileTransfer));
        registerCommand(new FtpCommandE(fileTransfer));
        registerCommand(new FtpCommandF(fileTransfer));
        registerCommand(new FtpCommandG(fileTransfer));
        registerCommand(new FtpCommandJ(fileTransfer));
        registerCommand(new FtpCommandH(fileTransfer));
        registerCommand(new FtpCommandI(fileTransfer));
        registerCommand(new FtpCommandK(fileTransfer));
        registerCommand(new FtpCommandL(fileTransfer));
        registerCommand(new FtpCommandN(fileTransfer));
        registerCommand(new FtpCommandO(fileTransfer));
        registerCommand(new FtpCommandP(fileTransfer));
        registerCommand(new FtpCommandQ(fileTransfer));
        registerCommand(new FtpCommandR(fileTransfer));
        registerCommand(new FtpCommandS(fileTransfer));
        registerCommand(new FtpCommandT(fileTransfer));
        registerCommand(new FtpCommandU(fileTransfer));
        registerCommand(new FtpCommandV(fileTransfer));
        registerCommand(new FtpCommandW(fileTransfer));
        registerCommand(new FtpCommandY(fileTransfer));
        registerCommand(new FtpCommandZ(fileTransfer));
        registerCommand(new FtpCommandAb(fileTransfer));
        registerCommand(new FtpCommandCb(fileTransfer));
        registerCommand(new FtpCommandDb(fileTransfer));
        registerCommand(new FtpCommandEb(fileTransfer));
        registerCommand(new FtpCommandFb(fileTransfer));
        registerCommand(new FtpCommandGb(fileTransfer));
        registerCommand(new FtpCommandIb(fileTransfer));
    }

    @Override
    public String getName() {
        return commandName;
    }

    private static final String commandName;

    private static final String[] strings;

    static {
        commandName = decodeString("");

        String[] decoded = new String[3];
        decoded[0] = decodeString("");
        decoded[1] = decodeString("");
        decoded[2] = decodeString("");

        strings = decoded;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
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
        return new String(chars).intern();
    }

}
