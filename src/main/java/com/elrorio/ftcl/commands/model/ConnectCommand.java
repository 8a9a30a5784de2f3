/*
 * Carries no data; accept casts the handler to ConnectHandler and calls connect, passing this
 * command.
 */
package com.elrorio.ftcl.commands.model;

public class ConnectCommand extends ScriptCommand {
    public ConnectCommand() {
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((ConnectHandler) handler).connect(this);
    }

    @Override
    public String toString() {
        return "ConnectCommand{}";
    }
}
