/*
 * Default parser state: it appends ordinary characters, switches to the escape state on a
 * backslash, and switches to the terminal state on a newline, which ends the line.
 */
package com.elrorio.util.codec;

public class StartState implements LineParserState {

    final PropertyMapCodec owner;


    public StartState(PropertyMapCodec propertyMapCodec) {
        this.owner = propertyMapCodec;
    }


    @Override
    public LineParserState accept(char ch, StringBuffer stringBuffer) {
        switch (ch) {
            case '\n':
                return PropertyMapCodec.getTerminalState(owner);
            case '\r':
                // Unescaped carriage returns are dropped, so CRLF line endings read the same as
                // LF.
                return this;
            case '\\':
                return PropertyMapCodec.getAppendState(owner);
            default:
                stringBuffer.append(ch);
                return this;
        }
    }

    @Override
    public boolean canContinue() {
        return true;
    }

}
