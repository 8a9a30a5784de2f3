/*
 * Marks that the lexer has run out of characters; executing it calls visitEndOfInput, and
 * TemplateLexer emits one for every read past the end.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class EndOfInputToken extends Command<EndOfInputVisitor> {

    @Override
    public void execute(EndOfInputVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitEndOfInput(this, source);
    }
}
