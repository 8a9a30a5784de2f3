/*
 * Callback for NoArgCommand, which BraceExpressionState enqueues after flushing a name so the
 * table returns to text.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface ExpressionStartVisitor extends Marker {

    void visitExpressionStart(NoArgCommand command, CommandSource source) throws ChainException;
}
