/*
 * Matches a fixed delimiter string one character at a time. Success is reported with a
 * PathCommand. On a mismatch or at end of input, the matched prefix is returned as a StringCommand
 * so the calling state keeps it as ordinary text. The ReplyCommand that hands control here resets
 * the position, so one instance can be reused for every occurrence.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.State;

public class DelimiterMatchState extends State implements OpenDelimiterVisitor, CharTokenVisitor, EndOfInputVisitor {

    private final String delimiter;
    /**
     * Number of delimiter characters matched so far, which is also the index of the next one to
     * compare.
     */
    private int position;

    public DelimiterMatchState(String delimiter) {
        Preconditions.checkNotNull(delimiter);
        this.delimiter = delimiter;
    }

    @Override
    public void visitOpenDelimiter(ReplyCommand command, CommandSource source) throws ChainException {
        position = 0;
    }

    @Override
    public void visitChar(CharToken token, CommandSource source) throws ChainException {
        char c = token.value;
        // The isEmpty test comes first so that charAt is never reached on an empty delimiter.
        if (delimiter.isEmpty() || c == delimiter.charAt(position)) {
            // a partial match only advances; the full delimiter is reported once
            if (++position >= delimiter.length()) {
                source.enqueue(new PathCommand());
            }

        } else {
            // Mismatch example: with delimiter "ab" and input "ac", this emits StringCommand "a"
            // and then replays the 'c' token for the next state.
            source.enqueue(new StringCommand(delimiter.substring(0, position)));
            source.enqueue(token);
        }
    }

    @Override
    public void visitEndOfInput(EndOfInputToken token, CommandSource source) throws ChainException {
        // The end token is not re-enqueued because TemplateLexer returns a fresh EndOfInputToken
        // on every produce call past the end.
        source.enqueue(new StringCommand(delimiter.substring(0, position)));
    }
}
