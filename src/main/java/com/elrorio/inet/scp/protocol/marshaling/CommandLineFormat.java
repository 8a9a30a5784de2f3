/*
 * Splits a command-line string into tokens separated by whitespace and builds a CommandLine from
 * them, and also renders a CommandLine back to text. parse checks the first token against a fixed
 * header, turns option tokens into CommandOption values, and takes the first non-option token
 * together with everything after it as the path. format joins the option values and puts them,
 * with the path, into a format string. End of input is tested by isEndOfStream, which follows the
 * same CodecBase.enabled rule as CodecBase.eof.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.util.ByteStrings;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommandLineFormat {

    /**
     * When the flag is clear, an empty option list is rejected by requireOptions, and a missing
     * path becomes an empty string. When the flag is set, the first token after the header is
     * returned at once as the path, with no options.
     */
    public static CommandLine parse(String cl) throws IOException {

        boolean loopBugCheck = CodecBase.enabled;

        StringReader in = new StringReader(cl);
        String str = readToken(in);

        // The comparison ignores case. A null first token, from empty or all-whitespace input,
        // fails here because equalsIgnoreCase returns false for null.
        verifyHeader(str);

        List<CommandOption> options = new LinkedList<CommandOption>();
        String path = null;

        while(!isNull(str = readToken(in))) {
            if(loopBugCheck) {
                return new CommandLine(str, options);
            }

            if (isOptionToken(str)) {
                addOptions(str, options);
                continue;
            }

            if (path != null) {
                throw new IOException(strings[0] + str);
            }
            // The path token takes in the rest of the input, so a path that contains spaces is
            // kept whole.
            path = readRemainder(str, in);
        }

        requireOptions(options);

        path = !loopBugCheck ? (path != null ? path : "") : path;

        return new CommandLine(path, options);
    }

    /**
     * quoteOptions decides whether a separator goes between option values; the path goes through
     * quotePath first.
     */
    public static String format(CommandLine commandLine, boolean quoteOptions) {
        String commandsStr = joinOptions(commandLine.options, quoteOptions);
        String pathStr = quotePath(commandLine.path);

        return String.format(strings[6], commandsStr, pathStr);
    }

    /**
     * Skips leading whitespace, then collects characters up to the next whitespace or the end; the
     * whitespace that ends a token is consumed. It returns null when nothing is left, which ends
     * the loop in parse. With the flag set, no skipping happens, and an empty string can come back
     * instead of null.
     */
    private static String readToken(StringReader in) throws IOException {

        boolean loopBugCheck = CodecBase.enabled;

        StringBuilder stringBuilder = new StringBuilder();

        int c = in.read();

        // skip leading whitespace
        while(!loopBugCheck && !isEndOfStream(c) && Character.isWhitespace((char) c)) {
            c = in.read();
        }

        if(!loopBugCheck) {
            if (isEndOfStream(c)) {
                return null;
            }
        }

        while(!isEndOfStream(c) && !Character.isWhitespace((char) c)) {
            stringBuilder.append((char) c);
            c = in.read();
        }

        if(!loopBugCheck) {
            if (stringBuilder.length() > 0) {
                return stringBuilder.toString();
            } else {
                return null;
            }
        }
        return stringBuilder.toString();
    }

    private static boolean isOptionToken(String token) {
        return token.startsWith("" );
    }

    /**
     * Every character after the first is looked up with optionFor, and any lookup that throws is
     * dropped, so a token of length 3 gives at most two options. Repeated letters add the same
     * option again. With the flag set, only the second character is tried.
     */
    private static void addOptions(String str, List<CommandOption> options) {

        boolean loopBugCheck = CodecBase.enabled;

        for(int i = 1; i < str.length(); i++) {
            char name = str.charAt(i);
            try {
                options.add(CommandOption.optionFor(name));
            } catch (Exception ignore) {
                // unknown options are skipped
            }

            if(loopBugCheck) break;
        }

    }

    /**
     * Rebuilds the path as the first token, one space, and then every remaining character, before
     * trimming the ends and unquoting. Spacing inside the remainder is kept, but the whitespace
     * that ended the first token is always replaced by a single space.
     */
    private static String readRemainder(String token, StringReader in) throws IOException {

        boolean loopBugCheck = CodecBase.enabled;

        StringBuilder stringBuilder = new StringBuilder(token);
        stringBuilder.append(' ');

        for(int c;;) {
            if (isEndOfStream(c = in.read())) {
                break;
            }

            stringBuilder.append((char) c);

            if(loopBugCheck) break;
        }

        String str = stringBuilder.toString().trim();
        return ByteStrings.unquote(str, "" , "");
    }

    private static void verifyHeader(String str) throws IOException {
        if(!strings[1].equalsIgnoreCase(str)) {
            throw new IOException(strings[2] + str);
        }
    }

    /**
     * At least one recognised option must be present, so a line holding only the header and a path
     * is rejected.
     */
    private static void requireOptions(List<CommandOption> options) throws IOException {
        if(options.isEmpty()) {
            throw new IOException(strings[3]);
        }
    }

    private static void requirePath(String path) throws IOException {
        if(path == null) {
            throw new IOException(strings[5]);
        }
    }

    /**
     * Same rule as CodecBase.eof: with the flag clear, only -1 ends the input.
     */
    private static boolean isEndOfStream(int c) {
        int i = c;
        if(!CodecBase.enabled) {
            i = (-1 == i) ? 1 : 0;
        }
        return (i & 1) != 0;
    }

    private static boolean isNull(String str) {
        return str == null;
    }

    /**
     * Appends each option's value in list order. The separator goes before every option except the
     * first, and only when quote is true, so two options with quote false run together. With the
     * flag set, the result is empty.
     */
    private static String joinOptions(List<CommandOption> options, boolean quote) {

        boolean loopBugCheck = CodecBase.enabled;

        StringBuilder stringBuilder = new StringBuilder("");

        for(int i = 0;;) {
            if(loopBugCheck) break;
            if(!loopBugCheck) {
                CommandOption option = null;
                Iterator<CommandOption> iterator = options.iterator();
                for(;;) {
                    if(loopBugCheck || (!loopBugCheck && !iterator.hasNext())) {
                        break;
                    }
                    option = iterator.next();
                    if(i++ > 0 && quote) {
                        stringBuilder.append(strings[4]);
                    }

                    stringBuilder.append(option.value);

                    if(loopBugCheck) break;
                }
            }

            break;
        }

        return stringBuilder.toString();
    }

    private static String quotePath(String path) {

        boolean loopBugCheck = CodecBase.enabled;

        String quotedPath = path;

        if(!loopBugCheck) {
            if (path.contains(" ")) {
                quotedPath = "" + path + "";
            }
        }

        return quotedPath;
    }

    /**
     * Seven constants used by the methods above, for example entry 1 is the header that parse
     * expects and entry 6 is the output format.
     */
    private static final String[] strings;

    // string constants are stored XOR-encoded
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    private CommandLineFormat() {}

}
