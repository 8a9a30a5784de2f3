/*
 * Builds the state machine that splits a template into literal text and variable references.
 * TextState and BraceExpressionState share one token list, and each hands a suspected delimiter to
 * a DelimiterMatchState. The matcher reports back either a full match or the characters it
 * consumed. The transition table picks the next state from the current state and the class of the
 * command just produced. Parsing ends when TextState, at end of input, emits EndTagToken and the
 * table moves to State.NOOP.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Router;
import com.elrorio.util.chain.State;
import com.elrorio.util.chain.StateMachine;
import com.elrorio.util.chain.Transition;
import com.elrorio.util.chain.TransitionTable;

import java.util.LinkedList;
import java.util.List;

public class TemplateParser extends StateMachine {

    /**
     * This is the same list both states append to, and the getters expose it without a copy.
     */
    private final List<Expression> tokens;
    private static final String OPEN_DELIMITER = decode("");

    // Decodes the class's string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static TemplateParser parse(String template) {
        List<Expression> tokens = new LinkedList<Expression>();
        // '$' only starts a possible opening delimiter; the opening matcher then decides whether
        // the full delimiter follows.
        TextState textState = new TextState('$', tokens);
        // '}' only triggers the closing matcher, whose delimiter is the single character "}", so
        // the match completes on that same character.
        BraceExpressionState braceExpressionState = new BraceExpressionState('}', tokens);

        DelimiterMatchState openBraceMatcher = new DelimiterMatchState(OPEN_DELIMITER);
        DelimiterMatchState closedBraceMatcher = new DelimiterMatchState("}");

        State done = State.NOOP;
        // Each row maps a current state and a command class to the next state. For an expression:
        // TextState sees '$', enqueues ReplyCommand and the '$' token, and moves to
        // openBraceMatcher. A full match emits PathCommand and returns to TextState, which flushes
        // text and sends StatusCommand into the brace state. There a '}' passes through
        // closedBraceMatcher and PathCommand, and NoArgCommand then returns to text.
        TransitionTable table = new TransitionTable(
                new Transition(textState, CharToken.class, textState),
                new Transition(textState, EndOfInputToken.class, textState),
                new Transition(textState, EndTagToken.class, done),
                new Transition(textState, ReplyCommand.class, openBraceMatcher),
                new Transition(textState, StatusCommand.class, braceExpressionState),

                new Transition(openBraceMatcher, CharToken.class, openBraceMatcher),
                new Transition(openBraceMatcher, EndOfInputToken.class, openBraceMatcher),
                new Transition(openBraceMatcher, PathCommand.class, textState),
                new Transition(openBraceMatcher, StringCommand.class, textState),

                new Transition(braceExpressionState, CharToken.class, braceExpressionState),
                new Transition(braceExpressionState, EndOfInputToken.class, braceExpressionState),
                new Transition(braceExpressionState, EndTagToken.class, done),
                new Transition(braceExpressionState, NoArgCommand.class, textState),
                new Transition(braceExpressionState, ReplyCommand.class, closedBraceMatcher),

                new Transition(closedBraceMatcher, CharToken.class, closedBraceMatcher),
                new Transition(closedBraceMatcher, EndOfInputToken.class, closedBraceMatcher),
                new Transition(closedBraceMatcher, PathCommand.class, braceExpressionState),
                new Transition(closedBraceMatcher, StringCommand.class, braceExpressionState)
        );

        TemplateLexer lexer = new TemplateLexer(template);
        // The machine starts in textState and runs toward done.
        return new TemplateParser(table, lexer, textState, done, tokens);
    }

    private TemplateParser(Router router, CommandSource source, State currentState, State targetState, List<Expression> tokens) {
        super(router, source, currentState, targetState);
        Preconditions.checkNotNull(tokens);
        this.tokens = tokens;
    }

    /**
     * Runs the machine; a ChainException from a state, such as an empty name or input ending
     * inside braces, propagates out.
     */
    public void run2() throws ChainException {
        run();
    }

    public List<Expression> getTokens() {
        return tokens;
    }

    /**
     * Each getter wraps the same live list in a new expression without copying, so it reflects
     * whatever run2 has added by the time it is evaluated.
     */
    public ConcatExpression getConcatExpression() {
        return new ConcatExpression(tokens);
    }

    public BooleanExpression getBooleanExpression() {
        return new BooleanExpression(tokens);
    }

    public IntegerExpression getIntegerExpression() {
        return new IntegerExpression(tokens);
    }
}
