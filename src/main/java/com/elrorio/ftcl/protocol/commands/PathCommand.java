/*
 * A command with no data whose execute calls visitTextEnd on the given TextEndVisitor, passing
 * itself and the source.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class PathCommand extends Command<TextEndVisitor> {

    @Override
    public void execute(TextEndVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitTextEnd(this, source);
    }

}
