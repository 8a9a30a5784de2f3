package com.elrorio.ftcl.protocol.commands;

import java.util.LinkedHashMap;

/**
 * The script variables by name (the one map behind every {@code OptionMap} import).
 */
public class OptionMap extends LinkedHashMap<String, Object> {

    /**
     * Unlike get, a missing name throws IllegalArgumentException, while a key present with a null
     * value returns null.
     */
    public Object getValue(String name) {
        if (!containsKey(name))
            throw new IllegalArgumentException(name);
        return get(name);
    }
}
