/*
 * Final parser state: it ignores any further character and reports that reading must stop, which
 * ends the current line.
 */
package com.elrorio.util.codec;

public class TerminalState implements LineParserState {

    @Override
    public LineParserState accept(char ch, StringBuffer stringBuffer) {
        return this;
    }

    @Override
    public boolean canContinue() {
        return false;
    }

}
