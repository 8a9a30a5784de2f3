package com.elrorio.util.cli;

/**
 * An option that is a single token, without a value of its own.
 */
public class SimpleOption extends AbstractOption {

    /**
     * Passes the name, required flag and order unchanged to AbstractOption.
     */
    public SimpleOption(String optionName, boolean required, int order) {
        super(optionName, required, order);
    }

}
