/*
 * Parses a transfer script from a stream and passes each parsed command, in order, to one
 * CommandProcessor built from the session parameters, transfer factory, options and console.
 * Syntax errors become FtclParseException and other failures are wrapped in FtclException. The
 * processor is shut down when the loop finishes or when anything is thrown. Whether the loop goes
 * past the first command depends on the shared static FtclTransferParameters.instanceCount, read
 * once on entry.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.ComponentFileTransferFactory;
import com.elrorio.filetransfer.FileTransferFactory;
import com.elrorio.ftcl.commands.model.ScriptCommand;
import com.elrorio.ftcl.commands.script.ScriptParser;
import com.elrorio.ftcl.commands.script.ScriptSyntaxException;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.Preconditions;
import com.elrorio.util.cli.Console;

import java.io.InputStream;
import java.util.Iterator;

/**
 * <p>Performs file transfer scripts parsing and execution.</p>
 */
public class FtclScriptReader implements FtclScriptLoader {

    /**
     * Character encoding passed to the parser; it is computed once at class load through decode.
     */
    private static final String encoding = decode("");
    private final FileTransferFactory transferFactory;
    private final Console sessionCache;

    /**
     * <p>Creates a ftcl script reader instance with default file transfer factory and default console.</p>
     * @return an instance of loader
     */
    public static FtclScriptLoader createDefault() {
        return new FtclScriptReader(ComponentFileTransferFactory.defaultFactory(), Console.getInstance());
    }

    /**
     * <p>Creates instance of ftcl script loader with specified file transfer factory and console.</p>
     * @param transferFactory file transfer instances factory
     * @param sessionCache console instance
     */
    public FtclScriptReader(FileTransferFactory transferFactory, Console sessionCache) {
        // Both collaborators are required, and a null is rejected before any field is assigned.
        Preconditions.checkNotNull(transferFactory);
        this.transferFactory = transferFactory;
        Preconditions.checkNotNull(sessionCache);
        this.sessionCache = sessionCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(InputStream scriptStream, FtclTransferParameters parameters, OptionMap options) throws FtclException {
        // The shared counter is read once, so changes made while the script runs do not affect the
        // loop.
        int i = FtclTransferParameters.instanceCount;
        CommandProcessor processor = new CommandProcessor(parameters, transferFactory, options, sessionCache);
        String encoding = FtclScriptReader.encoding;
        try {
            try {
                ScriptParser scriptParser = new ScriptParser(scriptStream, encoding);
                // Options are applied before parse() so they cover the whole script.
                scriptParser.applyOptions(options);
                Iterator<?> iterator = scriptParser.parse().iterator();
                while (iterator.hasNext()) {
                    // Each element is cast to ScriptCommand; any other type throws
                    // ClassCastException, which the catch below wraps.
                    processor.accept((ScriptCommand) iterator.next());
                    // With a nonzero snapshot only the first command runs, and the method returns
                    // without reaching the shutdown call at the end.
                    if (i != 0) {
                        return;
                    }
                    if (i == 0) {
                        continue;
                    }
                }
            } catch (ScriptSyntaxException e) {
                // Only the message is kept; the syntax exception is not attached as the cause.
                throw new FtclParseException(e.getMessage());
            } catch (Exception e) {
                // Wrapping uses the cause's message, or its toString when the message is null.
                throw new FtclException(e);
            }
        } catch (Throwable e) {
            // Rethrowing a Throwable compiles here because only FtclException or unchecked types
            // can reach this point.
            processor.shutdown();
            throw e;
        }
        processor.shutdown();
    }

    // XOR-decodes a string literal with a repeating five-value key
    private static String decode(String encoded) {
        // The key repeats with the index mod 5, so indexes 0 and 5 both use 91 and index 1 uses
        // 65.
        char[] chars = encoded.toCharArray();
        for (int i = 0; chars.length > i; ++i) {
            int shift;
            switch (i % 5) {
                case 0:
                    shift = 91;
                    break;
                case 1:
                    shift = 65;
                    break;
                case 2:
                    shift = 85;
                    break;
                case 3:
                    shift = 56;
                    break;
                default:
                    shift = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ shift);
        }
        // The result is interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
