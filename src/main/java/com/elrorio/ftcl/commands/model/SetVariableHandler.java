/*
 * SetVariableCommand.accept casts its handler to this and calls setVariable.
 */
package com.elrorio.ftcl.commands.model;

public interface SetVariableHandler {

    void setVariable(SetVariableCommand command) throws Exception;
}
