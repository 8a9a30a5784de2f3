/*
 * Represents a request with a fixed name, a fixed persistence flag and a mutable active flag. The
 * first two are set at construction, while active is toggled through activate and deactivate.
 * toString joins three stored string pieces with the field values.
 */
package com.elrorio.util.check;

import com.elrorio.util.Preconditions;

public class NamedItem implements Request
{
    private final String name;
    private final boolean persistent;
    /**
     * Defaults to false, so a new item is inactive until activate is called.
     */
    private boolean active;
    /**
     * Pieces for toString: index 2 goes before the name, 0 before the persistent flag and 1 before
     * the active flag.
     */
    private static final String[] messages = decode(new String[] { "", "", "" }, new int[] { 55, 119, 19, 44, 52 });


    public NamedItem(String name, boolean persistent) {
        // The null check up front lets callers such as NameMatchValidator call equals on getName()
        // without guarding against null.
        Preconditions.checkNotNull(name);

        this.name = name;
        this.persistent = persistent;
    }

    public String getName() {
        return this.name;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    

    @Override
    public boolean isActive()
    {
        return this.active;
    }
    
    @Override
    public void deactivate()
    {
        this.active = false;
    }
    
    public void activate()
    {
        this.active = true;
    }

    @Override
    public String toString()
    {
        return 
          messages[2] + this.name + '\'' + messages[0] + this.persistent + 
          messages[1] + this.active + '}';
    }

    /**
     * Cyclic XOR over each char, with the key index taken as position modulo key length; results
     * are interned.
     */
    private static String[] decode(String[] values, int[] key)
    {
        String[] decoded = new String[values.length];
        for (int index = 0; index < values.length; index++) {
            char[] chars = values[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
