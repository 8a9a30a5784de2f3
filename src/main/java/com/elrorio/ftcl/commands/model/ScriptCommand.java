package com.elrorio.ftcl.commands.model;

/**
 * One parsed script command; {@link #accept} hands it to its handler method.
 */
public abstract class ScriptCommand {

    /**
     * Each subclass casts handler to its own handler interface, so a mismatched handler throws
     * ClassCastException.
     */
    public abstract void accept(Object handler) throws Exception;
}
