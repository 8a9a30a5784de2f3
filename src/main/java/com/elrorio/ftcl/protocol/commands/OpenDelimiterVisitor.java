/*
 * Callback for ReplyCommand, which DelimiterMatchState uses to reset its match position before the
 * replayed character arrives.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface OpenDelimiterVisitor extends Marker {

    void visitOpenDelimiter(ReplyCommand command, CommandSource source) throws ChainException;
}
