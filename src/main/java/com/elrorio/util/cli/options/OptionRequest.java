/*
 * Holds the name and value pair that RequestParser assigns, and reports itself active until it is
 * deactivated.
 */
package com.elrorio.util.cli.options;

import com.elrorio.util.Preconditions;
import com.elrorio.util.check.Request;

/**
 * Takes one name and value pair left over after the named requests.
 */
public class OptionRequest implements Request {

    private String name;
    private String value;
    private boolean set;

    public OptionRequest(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSet() {
        return set;
    }

    /**
     * Package-private, so only code in this package, such as RequestParser, fills it; the name
     * replaces the one given at construction.
     */
    void assign(String name, String value) {
        this.name = name;
        this.value = value;
        set = true;
    }

    @Override
    public boolean isActive() {
        return set;
    }

    @Override
    public void deactivate() {
        // The name stays as last assigned, so after a reset getName can return a pair's name
        // rather than the one given to the constructor.
        value = null;
        set = false;
    }

}
