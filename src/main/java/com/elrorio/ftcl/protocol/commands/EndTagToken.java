/*
 * Terminal command that TextState enqueues after flushing at end of input; the parser's table maps
 * it to the done state.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class EndTagToken extends Command<EndTagVisitor> {

    @Override
    public void execute(EndTagVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitEndTag(this, source);
    }
}
