/*
 * A command holding one string. Execute passes the command to the visitor's visitTextChunk, and
 * toString prints the value between a prefix computed once and a closing quote and brace.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class StringCommand extends Command<TextChunkVisitor> {

    /**
     * Checked non-null in the constructor, so toString never prints the word null for it.
     */
    public final String value;

    public StringCommand(String value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public void execute(TextChunkVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitTextChunk(this, source);
    }

    /**
     * Filled once by the static initializer below, before any instance exists.
     */
    private static final String TOSTRING_PREFIX;
    @Override
    public String toString() {
        return TOSTRING_PREFIX + value + '\'' + '}';
    }


    static {
        // Each char is XORed with a mask picked by its index modulo 5, and the result is interned
        // into TOSTRING_PREFIX.
        char[] chars = "".toCharArray();
        for(int i = 0, n=chars.length; i < n; i++) {
            int mask;
            switch(i % 5){
                case 0 : mask = 0x1e; break;
                case 1 : mask = 0xb; break;
                case 2 : mask = 0x67; break;
                case 3 : mask = 0x54; break;
                default: mask = 0x5b;
            }
            chars[i] ^= mask;
        }
        TOSTRING_PREFIX = new String(chars).intern();
    }
}
