/*
 * Callback for PathCommand, which DelimiterMatchState emits once the whole delimiter has matched.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface TextEndVisitor extends Marker {

    void visitTextEnd(PathCommand command, CommandSource source) throws ChainException;
}
