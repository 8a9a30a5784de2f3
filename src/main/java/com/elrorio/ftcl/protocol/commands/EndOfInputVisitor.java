/*
 * Callback for end of input: TextState flushes, BraceExpressionState throws, and the matchers
 * return their partial match.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface EndOfInputVisitor extends Marker {

    void visitEndOfInput(EndOfInputToken token, CommandSource source) throws ChainException;
}
