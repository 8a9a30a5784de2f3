/*
 * Parser state entered after a backslash: it appends the next character to the buffer as it is,
 * even a newline or carriage return, then returns the owner's shared start state.
 */
package com.elrorio.util.codec;

public class AppendState implements LineParserState {

    final PropertyMapCodec owner;


    public AppendState(PropertyMapCodec propertyMapCodec) {
        this.owner = propertyMapCodec;
    }


    @Override
    public LineParserState accept(char ch, StringBuffer stringBuffer) {
        stringBuffer.append(ch);
        return PropertyMapCodec.getStartState(owner);
    }

    @Override
    public boolean canContinue() {
        return true;
    }

}
