package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command2;
import com.elrorio.util.chain.CommandSource;

public class EndTagToken extends Command2<EndTagVisitor> {

    @Override
    public void accept(EndTagVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitEndTag(this, source);
    }
}
