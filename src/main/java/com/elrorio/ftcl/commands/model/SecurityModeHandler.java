/*
 * Target of SecurityModeCommand.accept, which casts the handler object to this type.
 */
package com.elrorio.ftcl.commands.model;

public interface SecurityModeHandler {

    void applySecurityMode(SecurityModeCommand command) throws Exception;
}
