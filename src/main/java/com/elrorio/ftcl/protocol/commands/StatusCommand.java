/*
 * A command with no data; execute dispatches to the visitor's visitCloseDelimiter, handing over
 * this command and its source.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class StatusCommand extends Command<CloseDelimiterVisitor> {

    @Override
    public void execute(CloseDelimiterVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitCloseDelimiter(this, source);
    }

}
