/*
 * One step of a character-driven line reader: each accepted character yields the next state, and
 * canContinue says whether reading may go on.
 */
package com.elrorio.util.codec;

public interface LineParserState {

    LineParserState accept(char ch, StringBuffer stringBuffer);

    boolean canContinue();

}
