package com.elrorio.ftcl.commands.model;

/**
 * Command with no arguments; accept needs a handler implementing DisconnectHandler.
 */
public class DisconnectCommand extends ScriptCommand {
    public DisconnectCommand() {
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((DisconnectHandler) handler).disconnect(this);
    }

    @Override
    public String toString() {
        return "DisconnectCommand{}";
    }
}
