/*
 * Turns an option map and a script stream into one ordered list of ScriptCommand objects. The
 * static FORMS table maps each lower-case keyword to its allowed argument counts and to a builder
 * that turns the words into templates and constructs the command. parse first emits commands for
 * options that name a setting, in the option map's iteration order, then reads the stream line by
 * line, splitting, looking up and count-checking each line before building. applyOptions must be
 * called before parse for options to count, and syntax failures surface as ScriptSyntaxException
 * with a line number.
 */
package com.elrorio.ftcl.commands.script;

import com.elrorio.ftcl.commands.model.ArgsCommand;
import com.elrorio.ftcl.commands.model.ChangeRemoteDirCommand;
import com.elrorio.ftcl.commands.model.ConnectCommand;
import com.elrorio.ftcl.commands.model.ConnectionTimeoutCommand;
import com.elrorio.ftcl.commands.model.CopyLocalCommand;
import com.elrorio.ftcl.commands.model.CountCommand;
import com.elrorio.ftcl.commands.model.DebugFileCommand;
import com.elrorio.ftcl.commands.model.DebugModeCommand;
import com.elrorio.ftcl.commands.model.DeleteLocalFileCommand;
import com.elrorio.ftcl.commands.model.DeleteRemoteDirCommand;
import com.elrorio.ftcl.commands.model.DeleteRemoteFileCommand;
import com.elrorio.ftcl.commands.model.DerivedValueCommand;
import com.elrorio.ftcl.commands.model.DisconnectCommand;
import com.elrorio.ftcl.commands.model.DownloadDirCommand;
import com.elrorio.ftcl.commands.model.DownloadFileCommand;
import com.elrorio.ftcl.commands.model.DownloadMultipleCommand;
import com.elrorio.ftcl.commands.model.EchoCommand;
import com.elrorio.ftcl.commands.model.ExpandedValueCommand;
import com.elrorio.ftcl.commands.model.FlagCommand;
import com.elrorio.ftcl.commands.model.HostnameCommand;
import com.elrorio.ftcl.commands.model.IntervalCommand;
import com.elrorio.ftcl.commands.model.ListRemoteDirCommand;
import com.elrorio.ftcl.commands.model.LocalDirCommand;
import com.elrorio.ftcl.commands.model.LocalPathsCommand;
import com.elrorio.ftcl.commands.model.MakeLocalDirCommand;
import com.elrorio.ftcl.commands.model.MakeRemoteDirsCommand;
import com.elrorio.ftcl.commands.model.MoveLocalCommand;
import com.elrorio.ftcl.commands.model.Option;
import com.elrorio.ftcl.commands.model.PassiveCommand;
import com.elrorio.ftcl.commands.model.PasswordCommand;
import com.elrorio.ftcl.commands.model.PortCommand;
import com.elrorio.ftcl.commands.model.ProtocolCommand;
import com.elrorio.ftcl.commands.model.RawFtpCommand;
import com.elrorio.ftcl.commands.model.RemoveLocalDirCommand;
import com.elrorio.ftcl.commands.model.RenameLocalCommand;
import com.elrorio.ftcl.commands.model.RenameRemoteFileCommand;
import com.elrorio.ftcl.commands.model.RunCommand;
import com.elrorio.ftcl.commands.model.ScriptCommand;
import com.elrorio.ftcl.commands.model.SecurityModeCommand;
import com.elrorio.ftcl.commands.model.SetVariableCommand;
import com.elrorio.ftcl.commands.model.SftpCommand;
import com.elrorio.ftcl.commands.model.SizeLimitCommand;
import com.elrorio.ftcl.commands.model.SleepCommand;
import com.elrorio.ftcl.commands.model.StrictHostCheckCommand;
import com.elrorio.ftcl.commands.model.TransferModeCommand;
import com.elrorio.ftcl.commands.model.UploadDirCommand;
import com.elrorio.ftcl.commands.model.UploadFileCommand;
import com.elrorio.ftcl.commands.model.UploadFileWithOptionCommand;
import com.elrorio.ftcl.commands.model.UploadMultipleCommand;
import com.elrorio.ftcl.commands.model.UsernameCommand;
import com.elrorio.ftcl.commands.model.WireEncodingCommand;
import com.elrorio.ftcl.protocol.commands.BooleanExpression;
import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.IntegerExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateParser;
import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.ChainException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses an FTCL script: one command a line, the keyword first, then the arguments, separated by
 * whitespace ({@code "..."} keeps spaces in one argument); blank lines and lines starting with
 * {@code #} are skipped. Each argument is a template.
 */
public class ScriptParser {

    /**
     * Called only after the count check in command, so a builder may index any word position below
     * its form's min.
     */
    private interface Builder {
        ScriptCommand build(Args args) throws ScriptSyntaxException;
    }

    /**
     * Allowed argument count range, inclusive at both ends, paired with the builder for one
     * keyword.
     */
    private static final class Form {
        final int min;
        final int max;
        final Builder builder;

        Form(int min, int max, Builder builder) {
            this.min = min;
            this.max = max;
            this.builder = builder;
        }
    }

    /**
     * Used as max for keywords with no upper limit, since no word list can exceed it.
     */
    private static final int MANY = Integer.MAX_VALUE;
    /**
     * Filled once by the static block and only read afterwards; keys are lower case because script
     * keywords are lower-cased before lookup, while option names are looked up exactly as given.
     */
    private static final Map<String, Form> FORMS = new HashMap<String, Form>();

    static {
        // echo and run join their words with single spaces through rest(), so runs of blanks
        // collapse: echo a   "b  c" becomes the template a b  c.
        form("echo", 0, MANY, a -> new EchoCommand(a.rest()));
        form("protocol", 1, 1, a -> new ProtocolCommand(a.text(0)));
        form("sftp", 1, 1, a -> new SftpCommand(a.flag(0)));
        form("host", 1, 1, a -> new HostnameCommand(a.text(0)));
        form("port", 1, 1, a -> new PortCommand(a.number(0)));
        form("timeout", 1, 1, a -> new ConnectionTimeoutCommand(a.text(0)));
        form("user", 1, 1, a -> new UsernameCommand(a.text(0)));
        form("password", 1, 1, a -> new PasswordCommand(a.text(0)));
        // optional(1) yields null when the second path is absent.
        form("localpath", 1, 2, a -> new LocalPathsCommand(a.text(0), a.optional(1)));
        form("mode", 1, 1, a -> new TransferModeCommand(a.text(0)));
        form("passive", 1, 1, a -> new PassiveCommand(a.flag(0)));
        form("encoding", 1, 1, a -> new WireEncodingCommand(a.text(0)));
        form("debug", 1, 1, a -> new DebugModeCommand(a.flag(0)));
        form("debugfile", 1, 1, a -> new DebugFileCommand(a.text(0)));
        form("flag", 1, 1, a -> new FlagCommand(a.flag(0)));
        form("sizelimit", 1, 1, a -> new SizeLimitCommand(a.text(0)));
        form("interval", 1, 1, a -> new IntervalCommand(a.text(0)));
        form("securitymode", 1, 1, a -> new SecurityModeCommand(a.text(0)));
        form("stricthostcheck", 1, 1, a -> new StrictHostCheckCommand(a.flag(0)));
        form("args", 0, MANY, a -> new ArgsCommand(a.all()));
        form("count", 1, 1, a -> new CountCommand(a.number(0)));
        // The variable name comes through word(0) untouched and is never parsed as a template;
        // only the value is.
        form("set", 2, 2, a -> new SetVariableCommand(a.word(0), a.text(1)));
        form("prompt", 2, 2, a -> new ExpandedValueCommand(a.word(0), a.text(1)));
        form("promptpassword", 2, 2, a -> new DerivedValueCommand(a.word(0), a.text(1)));
        form("lcd", 1, 1, a -> new LocalDirCommand(a.text(0)));
        form("lmkdir", 1, 1, a -> new MakeLocalDirCommand(a.text(0)));
        form("lrmdir", 1, 1, a -> new RemoveLocalDirCommand(a.text(0)));
        form("ldelete", 1, 1, a -> new DeleteLocalFileCommand(a.text(0)));
        form("lcopy", 2, 2, a -> new CopyLocalCommand(a.text(0), a.text(1)));
        form("lmove", 2, 2, a -> new MoveLocalCommand(a.text(0), a.text(1)));
        form("lrename", 2, 2, a -> new RenameLocalCommand(a.text(0), a.text(1)));
        form("run", 1, MANY, a -> new RunCommand(a.rest()));
        form("sleep", 1, 1, a -> new SleepCommand(a.text(0)));
        form("connect", 0, 0, a -> new ConnectCommand());
        form("disconnect", 0, 0, a -> new DisconnectCommand());
        form("quote", 1, MANY, a -> new RawFtpCommand(a.rest()));
        form("cd", 1, 1, a -> new ChangeRemoteDirCommand(a.text(0)));
        form("mkdir", 1, 1, a -> new MakeRemoteDirsCommand(a.text(0)));
        form("rmdir", 1, 1, a -> new DeleteRemoteDirCommand(a.text(0)));
        form("ls", 0, 1, a -> new ListRemoteDirCommand(a.optional(0)));
        form("delete", 1, 1, a -> new DeleteRemoteFileCommand(a.text(0)));
        form("rename", 2, 2, a -> new RenameRemoteFileCommand(a.text(0), a.text(1)));
        form("get", 1, 1, a -> new DownloadFileCommand(a.text(0)));
        form("mget", 1, 1, a -> new DownloadMultipleCommand(a.text(0)));
        form("getdir", 1, 1, a -> new DownloadDirCommand(a.text(0)));
        // put and append share the 1-to-2 shape; a missing target becomes null, which the commands
        // expose through hasTarget.
        form("put", 1, 2, a -> new UploadFileCommand(a.text(0), a.optional(1)));
        form("append", 1, 2, a -> new UploadFileWithOptionCommand(a.text(0), a.optional(1)));
        form("mput", 1, 1, a -> new UploadMultipleCommand(a.text(0)));
        form("putdir", 1, 1, a -> new UploadDirCommand(a.text(0)));
    }

    /**
     * A keyword registered twice keeps only its last Form, because HashMap.put replaces the entry.
     */
    private static void form(String keyword, int min, int max, Builder builder) {
        FORMS.put(keyword, new Form(min, max, builder));
    }

    private final InputStream in;
    private final Charset charset;
    /**
     * Starts empty, so parse without applyOptions yields only the script's commands.
     */
    private OptionMap options = new OptionMap();

    public ScriptParser(InputStream in, String encoding) {
        Preconditions.checkNotNull(in);
        this.in = in;
        // A null or empty encoding falls back to the platform default; an illegal or unsupported
        // name makes Charset.forName throw an IllegalArgumentException subclass here, at
        // construction.
        this.charset = encoding == null || encoding.isEmpty() ? Charset.defaultCharset() : Charset.forName(encoding);
    }

    /**
     * Takes the options given beside the script: those named like a setting become that setting's
     * command, run before the script's own.
     */
    public void applyOptions(OptionMap options) {
        Preconditions.checkNotNull(options);
        // Replaces any earlier map rather than merging, and keeps the reference, so changes made
        // to the map before parse are seen.
        this.options = options;
    }

    public List<ScriptCommand> parse() throws IOException, ScriptSyntaxException {
        List<ScriptCommand> commands = new ArrayList<ScriptCommand>();
        for (Map.Entry<String, Object> option : options.entrySet()) {
            // Null values are skipped; isSetting must pass first, since FORMS.get below returns
            // null for a name that is not a keyword.
            if (isSetting(option.getKey()) && option.getValue() != null) {
                List<String> words = new ArrayList<String>();
                String value = String.valueOf(option.getValue()).trim();
                // A one-argument setting takes the whole trimmed value as one word, keeping inner
                // spaces: a password value a b stays a single argument instead of failing the
                // count check as two words.
                if (FORMS.get(option.getKey()).max == 1)
                    words.add(value);
                else
                    words.addAll(split(value));
                commands.add(command(option.getKey(), words, 0));
            }
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            // Counted before the skip checks so blank and comment lines still advance the number
            // reported in errors.
            number++;
            String trimmed = line.trim();
            // Only a leading # marks a comment; a # later in a line is kept as part of a word.
            if (trimmed.isEmpty() || trimmed.startsWith("#"))
                continue;
            // An odd count of double quotes means one is left open; rejecting it here stops split
            // from running the quoted word to the end of the line.
            if (trimmed.chars().filter(c -> c == '"').count() % 2 != 0)
                throw new ScriptSyntaxException("line " + number + ": unclosed quote");
            List<String> words = split(trimmed);
            // split yields at least one word here, because trimmed is non-empty and starts with a
            // quote or a non-blank, so remove(0) cannot fail; Locale.ROOT keeps PUT matching put
            // whatever the default locale, while the arguments keep their case.
            commands.add(command(words.remove(0).toLowerCase(Locale.ROOT), words, number));
        }
        return commands;
    }

    /**
     * True only when Option.forName accepts the name without IllegalArgumentException and FORMS
     * has it; the FORMS lookup is exact, so an option key must be lower case to match.
     */
    private static boolean isSetting(String name) {
        try {
            Option.forName(name);
            return FORMS.containsKey(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Rejects unknown keywords and counts outside min to max before building, which is what lets
     * builders index words freely; for example, rename with one word fails here because its range
     * is 2 to 2.
     */
    private static ScriptCommand command(String keyword, List<String> words, int line) throws ScriptSyntaxException {
        Form form = FORMS.get(keyword);
        if (form == null)
            throw new ScriptSyntaxException("line " + line + ": unknown command '" + keyword + "'");
        if (words.size() < form.min || words.size() > form.max)
            throw new ScriptSyntaxException("line " + line + ": wrong number of arguments for '" + keyword + "'");
        return form.builder.build(new Args(words, line));
    }

    /** The words of a line: split at white space, {@code "..."} groups one word. */
    public static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        // Each quote toggles quoted and is dropped, and whitespace ends a word only outside
        // quotes: a"b c"d  e gives [ab cd, e], and "" gives one empty word because a quote sets
        // inWord.
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                // inWord stops consecutive blanks from producing empty words.
                if (inWord)
                    words.add(word.toString());
                word.setLength(0);
                inWord = false;
            } else {
                word.append(c);
                inWord = true;
            }
        }
        // Flushes the last word, since no trailing whitespace follows it.
        if (inWord)
            words.add(word.toString());
        return words;
    }

    /** The arguments of one command, each read as a template. */
    private static final class Args {
        private final List<String> words;
        private final int line;

        Args(List<String> words, int line) {
            this.words = words;
            this.line = line;
        }

        String word(int index) {
            return words.get(index);
        }

        ConcatExpression text(int index) throws ScriptSyntaxException {
            return template(words.get(index)).getConcatExpression();
        }

        ConcatExpression optional(int index) throws ScriptSyntaxException {
            // Returns null rather than throwing when index is beyond the last word.
            return index < words.size() ? text(index) : null;
        }

        ConcatExpression rest() throws ScriptSyntaxException {
            // Joins with one space, so quoting is the only way to keep several blanks together.
            return template(String.join(" ", words)).getConcatExpression();
        }

        List<ConcatExpression> all() throws ScriptSyntaxException {
            List<ConcatExpression> all = new ArrayList<ConcatExpression>();
            for (int i = 0; i < words.size(); i++)
                all.add(text(i));
            return all;
        }

        IntegerExpression number(int index) throws ScriptSyntaxException {
            // Same template path as text; only the expression type read from the parser differs,
            // here integer, for port and count.
            return template(words.get(index)).getIntegerExpression();
        }

        BooleanExpression flag(int index) throws ScriptSyntaxException {
            return template(words.get(index)).getBooleanExpression();
        }

        private TemplateParser template(String text) throws ScriptSyntaxException {
            TemplateParser parser = TemplateParser.parse(text);
            try {
                // The parser is run here, before the caller reads any expression from it; a
                // ChainException is reported with the line number and the offending text.
                parser.run2();
            } catch (ChainException e) {
                throw new ScriptSyntaxException("line " + line + ": bad template '" + text + "': " + e.getMessage());
            }
            return parser;
        }
    }
}
