/*
 * Callback for StatusCommand, which TextState enqueues after text ends and the table routes into
 * BraceExpressionState.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface CloseDelimiterVisitor extends Marker {

    void visitCloseDelimiter(StatusCommand command, CommandSource source) throws ChainException;
}
