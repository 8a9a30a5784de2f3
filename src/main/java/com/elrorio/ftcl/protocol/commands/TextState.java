/*
 * Accumulates plain template text and appends it as a LiteralExpression to the shared token list
 * whenever text ends. Text ends either when an opening delimiter fully matches or when input runs
 * out. On its trigger character the state defers to the opening matcher through a ReplyCommand
 * followed by the same token. It takes back any unmatched prefix as ordinary text.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.State;

import java.util.List;

public class TextState extends State implements CharTokenVisitor, ExpressionStartVisitor, TextEndVisitor, TextChunkVisitor, EndOfInputVisitor {

    private final char delimiter;
    private final List<Expression> tokens;
    private final StringBuilder buffer;

    public TextState(char delimiter, List<Expression> tokens) {
        this.delimiter = delimiter;
        Preconditions.checkNotNull(tokens);
        this.tokens = tokens;
        buffer = new StringBuilder();
    }

    @Override
    public void visitChar(CharToken token, CommandSource source) throws ChainException {
        char ch = token.value;

        if (ch == delimiter) {
            source.enqueue(new ReplyCommand());
            source.enqueue(token);
        } else {
            buffer.append(ch);
        }
    }

    @Override
    public void visitExpressionStart(NoArgCommand command, CommandSource source) throws ChainException {
    }

    @Override
    public void visitTextEnd(PathCommand command, CommandSource source) throws ChainException {
        flushText();
        // The flush comes before StatusCommand so the literal precedes the following variable in
        // the token list.
        source.enqueue(new StatusCommand());
    }

    @Override
    public void visitTextChunk(StringCommand command, CommandSource source) throws ChainException {
        buffer.append(command.value);
    }

    @Override
    public void visitEndOfInput(EndOfInputToken token, CommandSource source) throws ChainException {
        // Flushing here keeps any trailing text, and EndTagToken then lets the table reach the
        // done state.
        flushText();
        source.enqueue(new EndTagToken());
    }

    private void flushText() {
        String term = buffer.toString();
        // An empty run, such as between two adjacent expressions, adds no token.
        if (term.length() > 0) {
            LiteralExpression literal = new LiteralExpression(term);
            tokens.add(literal);
        }
        buffer.setLength(0);
    }
}
