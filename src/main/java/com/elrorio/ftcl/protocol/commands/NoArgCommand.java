/*
 * A command carrying no data; execute hands itself and the source to the visitor's
 * visitExpressionStart callback, a double-dispatch step.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class NoArgCommand extends Command<ExpressionStartVisitor> {

    @Override
    public void execute(ExpressionStartVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitExpressionStart(this, source);
    }

}
