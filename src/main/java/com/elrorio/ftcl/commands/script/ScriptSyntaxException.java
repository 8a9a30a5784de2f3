/*
 * Checked error that ScriptParser raises for unknown keywords, bad argument counts, unclosed
 * quotes and bad templates.
 */
package com.elrorio.ftcl.commands.script;

public class ScriptSyntaxException extends Exception {

    public ScriptSyntaxException(String message) {
        super(message);
    }
}
