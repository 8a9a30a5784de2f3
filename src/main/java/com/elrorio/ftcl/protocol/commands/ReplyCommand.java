/*
 * A command carrying no data; execute dispatches to the visitor's visitOpenDelimiter, handing over
 * this command and its source.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class ReplyCommand extends Command<OpenDelimiterVisitor> {

    @Override
    public void execute(OpenDelimiterVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitOpenDelimiter(this, source);
    }

}
