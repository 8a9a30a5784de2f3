/*
 * Collects the characters of a brace expression into a name and appends it as a VariableExpression
 * to the token list it shares with TextState. A closing-delimiter character is not consumed here.
 * It is handed on as a ReplyCommand followed by the same token, so the closing matcher that the
 * parser's table switches to can inspect it. Once that matcher reports a full match with a
 * PathCommand, the buffered name is flushed and a NoArgCommand sends control back to text.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.State;

import java.util.List;

public class BraceExpressionState
        extends State
        implements CharTokenVisitor, CloseDelimiterVisitor, TextEndVisitor, TextChunkVisitor, EndOfInputVisitor {

    private final char delimiter;
    private final List<Expression> tokens;
    /**
     * Holds the name built so far. It is emptied only after a successful flush, so its content
     * survives the round trip through the matcher.
     */
    private final StringBuilder buffer;
    private static final String[] MESSAGES = {decode(""), decode("")};

    public BraceExpressionState(char delimiter, List<Expression> tokens) {
        this.delimiter = delimiter;
        Preconditions.checkNotNull(tokens);
        this.tokens = tokens;
        buffer = new StringBuilder();
    }

    // Decodes the class's string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void visitChar(CharToken token, CommandSource source) throws ChainException {
        char ch = token.value;

        if (ch == delimiter) {
            // The ReplyCommand is queued before the token so the move to the closing matcher comes
            // before the character is replayed.
            source.enqueue(new ReplyCommand());
            source.enqueue(token);

        } else {
            buffer.append(ch);
        }
    }

    /**
     * StatusCommand only marks entry from text into this state, so there is nothing to do here.
     */
    @Override
    public void visitCloseDelimiter(StatusCommand command, CommandSource source) throws ChainException {
    }

    @Override
    public void visitTextEnd(PathCommand command, CommandSource source) throws ChainException {
        flushExpression();
        source.enqueue(new NoArgCommand());
    }

    @Override
    public void visitTextChunk(StringCommand command, CommandSource source) throws ChainException {
        // Appends the partial delimiter text that a matcher returns after a mismatch, so it counts
        // as part of the name.
        buffer.append(command.value);
    }

    private void flushExpression() throws ChainException {
        String term = buffer.toString();
        // An empty name, such as an opening delimiter followed directly by '}', is rejected with a
        // ChainException instead of producing a nameless variable.
        if (term.length() == 0) {
            throw new ChainException(MESSAGES[0]);

        } else {
            VariableExpression variable = new VariableExpression(term);
            tokens.add(variable);
            buffer.setLength(0);
        }
    }

    @Override
    public void visitEndOfInput(EndOfInputToken token, CommandSource source) throws ChainException {
        // Input that ends inside a brace expression is always an error, and the buffered name is
        // not flushed.
        throw new ChainException(MESSAGES[1]);
    }
}
