/*
 * Holds a command as a path plus its options in order. The varargs constructor filters its
 * arguments through asList, so a caller can pass null for an option it wants to leave out; the
 * list constructor stores the given list as it is. contains answers the option checks that
 * CommandFormat makes.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import java.util.ArrayList;
import java.util.List;

public class CommandLine {

    public final String path;
    public final List<CommandOption> options;

    /**
     * With the flag clear, copies the non-null options in order, so (READ, null) gives [READ], and
     * an empty argument gives an empty list. With the flag set, it breaks on the first element
     * without adding anything, so the result is always empty.
     */
    public static List<CommandOption> asList(CommandOption... options) {

        boolean loopBugCheck = CodecBase.enabled;

        List<CommandOption> list = new ArrayList<CommandOption>(options.length);
        for(CommandOption option: options) {
            if(!loopBugCheck) {
                if(option != null) {
                    list.add(option);
                }
            }

            if(loopBugCheck) break;
        }
        return list;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through options.
     */
    public CommandLine(String path, List<CommandOption> options) {
        this.path = path;
        this.options = options;
    }

    public CommandLine(String path, CommandOption... options) {
        this(path, asList(options));
    }

    public boolean contains(CommandOption option) {
        return options.contains(option);
    }

    @Override
    public String toString() {
        // Used in the error messages of CommandFormat. The path is followed by a quote character
        // and then the option list's own string form.
        return strings[1] + path + '\'' + strings[0] + options + '}';
    }

    private static final String[] strings;

    // string constants are stored XOR-encoded
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }
}
