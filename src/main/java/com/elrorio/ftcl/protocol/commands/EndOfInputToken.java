package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command2;
import com.elrorio.util.chain.CommandSource;

public class EndOfInputToken extends Command2<EndOfInputVisitor> {

    @Override
    public void accept(EndOfInputVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitEndOfInput(this, source);
    }
}
