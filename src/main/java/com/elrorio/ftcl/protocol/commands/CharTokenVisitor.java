/*
 * Callback that a state implements to receive CharToken commands, one input character per call.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface CharTokenVisitor extends Marker {

    void visitChar(CharToken character, CommandSource source) throws ChainException;
}
