/*
 * Callback for StringCommand, the partial delimiter text that a matcher returns after a mismatch
 * or at end of input.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.CommandSource;
import com.elrorio.util.chain.Marker;

public interface TextChunkVisitor extends Marker {

    void visitTextChunk(StringCommand command, CommandSource source) throws ChainException;
}
