/*
 * Command-line entry point: parses the connection settings from the arguments, turns them into
 * transfer parameters and runs the script read from standard input. Any failure prints one line to
 * standard error and exits with status 1.
 */
package com.elrorio.ftcl;

import com.elrorio.ftcl.commands.FtclScriptReader;
import com.elrorio.ftcl.commands.FtclTransferParameters;

/**
 * Runs the FTCL script read from standard input, with the settings taken from the command line.
 */
public class FtclScriptRunner {

    public static void main(String[] args) {
        try {
            ConnectionSettings settings = ConnectionSettings.parse(args);
            FtclTransferParameters parameters = settings.toSessionConfig();
            // Debug output goes to standard output unless the settings chose a stream.
            if (parameters.getDebugStream() == null)
                parameters.setDebugStream(System.out);
            FtclScriptReader.createDefault().load(System.in, parameters, settings.options);
        } catch (Exception e) {
            String message = e.getMessage();
            // Prints the message, or the exception's toString when the message is null or empty.
            System.err.println(message == null || message.isEmpty() ? e.toString() : message);
            System.exit(1);
        }
    }
}
